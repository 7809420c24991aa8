/*
 * Shows and edits the signed-in user's profile. On start it fetches the user record through
 * UserRepository on the IO dispatcher, fills the form, and snapshots the loaded name, phone,
 * birthday, region and sex. Clicks reach myOnClick, which opens the birthday and region pickers,
 * toggles sex, opens a permission-gated image selector for the avatar, or saves. Save copies every
 * field into the activity's string properties via getEditValue, validates them and posts them; an
 * avatar change goes separately through compression, multipart upload and caching of the returned
 * URL in mmkv. Back navigation compares the form with the snapshot and asks before discarding.
 */
package com.gy.jidian.ui.activity.v2

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.donkingliang.imageselector.utils.ImageSelector
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.bean.v2.Province
import com.gy.jidian.engine.GlideEngine
import com.gy.jidian.http.Result
import com.gy.jidian.http.bean.v2.UserInfo
import com.gy.jidian.http.repository.UserRepository
import com.gy.jidian.pm.PermissionCallback
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.util.checkIdCard
import com.gy.jidian.util.v2.ToastUtil
import com.gy.jidian.view.PermissionDialog
import com.hjq.permissions.Permission
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.io.StringWriter
import java.nio.charset.StandardCharsets
import java.text.DateFormat
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.jaaksi.pickerview.picker.OptionPicker
import org.jaaksi.pickerview.picker.TimePicker
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Form state lives in plain properties of the activity rather than a separate model, so every
 * method reads and writes them directly.
 */
class SelfInfoActivity : BaseActivity() {

    /**
     * Drives which of the two sex icons getSex marks as selected; the sex property holds the
     * string actually sent on save and is set alongside it.
     */
    var isMan: Boolean = false

    var timePickerTime: Long = 0L
    var repository: UserRepository = UserRepository()
    /**
     * Produces the yyyy-MM-dd text shown in the birthday field and sent as birthday; initData
     * trims server values to the same ten characters.
     */
    val simpleDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Request code passed to the image selector and matched in onActivityResult to recognise its
     * result.
     */
    val REQUEST_IMAGE = 0x01

    override fun onListener() {

    }

    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.self_head -> {
                // Camera and the storage group are requested together; the selector opens only
                // when PermissionDialog reports success to the callback from getP.
                var list: ArrayList<String> = mutableListOf(Permission.CAMERA) as ArrayList<String>
                list.addAll(Permission.Group.STORAGE.toMutableList())
                PermissionDialog.openPermissionDialog(
                    list,
                    "本次操作需要读取您的相册以及使用摄像头进行图片获取，因此需要您的存储及摄像头权限",
                    this,
                    getP()
                )


            }
            R.id.is_man -> {
                isMan = true
                getSex()
                // These literal strings are what update sends after a toggle, whereas initData
                // derives sex from the R.string.man and R.string.female resources.
                sex = "男"
            }
            R.id.is_weman -> {
                isMan = false
                getSex()
                sex = "女"
            }
            R.id.title_back -> {
                // The title back button goes through the same unsaved-changes check as the system
                // back key.
                openBackDialog()
            }
            R.id.self_address -> {
                openAddrPicker()
            }
            R.id.self_birthday -> {
                openTimePicker()
            }
            R.id.title_other -> {
                // update suspends on the network call, so it runs in the lifecycle scope; the
                // cached name in mmkv is refreshed and the screen closed only when the server
                // reports success, otherwise the user stays on the form to correct it.
                lifecycleScope.launch(Dispatchers.Main) {
                    if (update()) {
                        mmkv.encode("userName", name)
                        finish()
                    }
                }

            }
        }
    }

    fun getSex() {
        // Both icons are set from the same flag, so exactly one shows as selected.
        findViewById<ImageView>(R.id.man).setBackgroundResource(if (isMan) R.drawable.seled else R.drawable.unsel)
        findViewById<ImageView>(R.id.weman).setBackgroundResource(if (isMan) R.drawable.unsel else R.drawable.seled)
    }

    override fun initView() {
        findViewById<TextView>(R.id.title_text).text = this.resources.getString(
            R.string.self_info
        )
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        findViewById<TextView>(R.id.self_birthday).setOnClickListener(this)
        findViewById<TextView>(R.id.self_address).setOnClickListener(this)
        findViewById<ImageView>(R.id.self_head).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.is_man).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.is_weman).setOnClickListener(this)
        findViewById<TextView>(R.id.title_other_text).text =
            this.resources.getString(R.string.save)
        // The title bar's right slot is shown and wired as the save button; its click reaches
        // myOnClick as R.id.title_other.
        findViewById<RelativeLayout>(R.id.title_other).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.title_other).setOnClickListener(this)
    }

    override fun initData() {
        // Location starts before the profile query so the fix can arrive while the request is in
        // flight; the region picker only reads the result when opened.
        getLocation()
        lifecycleScope.launch(Dispatchers.Main) {
            // query returns null when no user is signed in or the request fails; then the form
            // stays blank and no snapshot is taken.
            var userInfo = query()
            if (userInfo != null) {
                // An empty avatar still goes through the same loader with an empty URL; a real URL
                // is also cached in mmkv under avatar.
                if (userInfo.avatar.isNullOrEmpty()) {
                    GlideEngine.createGlideEngine()!!.loadYoungHead(findViewById<ImageView>(R.id.self_head), "")
                } else {
                    GlideEngine.createGlideEngine()!!.loadYoungHead(findViewById<ImageView>(R.id.self_head), userInfo.avatar)
                    mmkv.encode("avatar", userInfo.avatar)
                }
                findViewById<EditText>(R.id.self_name).setText(userInfo.name)
                findViewById<TextView>(R.id.self_phone).setText(userInfo.phone)
                if (userInfo.birthday != null) {
                    // Server birthdays are cut to their first ten characters, e.g.
                    // 1990-05-12T00:00:00 becomes 1990-05-12, matching the picker's format; a
                    // non-empty value is expected to have at least ten characters.
                    findViewById<TextView>(R.id.self_birthday).setText(
                        if (userInfo.birthday.length > 0) userInfo.birthday.subSequence(0, 10) else ""
                    )
                }
                userInfo.areaInfo?.let {
                    findViewById<TextView>(R.id.self_address).setText(it)
                }
                // Any sex value other than the man string, including null, is treated as female
                // for both the icons and the payload.
                isMan = (userInfo.sex == this@SelfInfoActivity.resources.getString(R.string.man))
                sex = if (isMan) this@SelfInfoActivity.resources.getString(R.string.man) else this@SelfInfoActivity.resources.getString(
                    R.string.female
                )
                findViewById<EditText>(R.id.self_idcard).setText(userInfo.idCard)
                findViewById<EditText>(R.id.self_wx_number).setText(userInfo.wechat)
                findViewById<EditText>(R.id.self_family_address).setText(userInfo.address)
                findViewById<EditText>(R.id.self_job).setText(userInfo.job)
                getSex()
                // The snapshot is taken only after every field is filled, so openBackDialog
                // compares against what the server returned.
                getOriData()
            }
        }
    }

    /**
     * Snapshot of the form as loaded; stays empty if the profile query fails, so any typed text
     * then counts as a change.
     */
    var oriName = ""
    var oriSex = ""
    var oriPhone = ""
    var oriBirthday = ""
    var oriAreaInfo = ""
    fun getOriData() {
        oriName = findViewById<EditText>(R.id.self_name).text.toString()
        oriPhone = findViewById<TextView>(R.id.self_phone).text.toString()
        oriBirthday = findViewById<TextView>(R.id.self_birthday).text.toString()
        oriAreaInfo = findViewById<TextView>(R.id.self_address).text.toString()
        // Sex is snapshotted from isMan, not from the sex property.
        oriSex = if (isMan) this.resources.getString(
            R.string.man
        ) else this.resources.getString(R.string.female)
    }

    var avater = ""

    fun openImageFile() {
        // Single selection with camera allowed; the chosen path comes back to onActivityResult
        // under REQUEST_IMAGE.
        ImageSelector.builder()
            .useCamera(true) // 设置是否使用拍照
            .setSingle(true) //设置是否单选
            .canPreview(true) //是否可以预览图片
            .start(this, REQUEST_IMAGE) // 打开相册
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_v2_self_info
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored; the selector returns paths in the
        // select_result extra and only the first is used, matching single mode.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE) {
                val imgs = data!!.getStringArrayListExtra("select_result")!!
                // Luban compresses the chosen image and reports through the listener;
                // ignoreBy(100) leaves files at or under 100 KB uncompressed.
                imgs.get(0)?.let { it ->
                    Luban.with(this)
                        .load(it)
                        .ignoreBy(100)
                        .setCompressListener(object : OnCompressListener {
                            override fun onStart() {
                            }

                            override fun onSuccess(file: File) {
                                // The listener callback is not a coroutine, so the suspend upload
                                // is started in the lifecycle scope; an empty URL means uploadHead
                                // already showed the error, so nothing else happens.
                                lifecycleScope.launch(Dispatchers.Main) {
                                    var url = uploadHead(file)
                                    if (url.length > 0) {
                                        mmkv.encode("avatar", url)
                                        GlideEngine.createGlideEngine()!!.loadYoungHead(
                                            findViewById(R.id.self_head),
                                            url
                                        )
                                        ToastUtil.show(resources.getString(com.gy.jidian.R.string.avatar_upload_success))
                                    }
                                }

                            }

                            // A compression failure is dropped and no upload is attempted.
                            override fun onError(e: Throwable) {
                            }

                        }).launch()
                }
            }

        }
    }

    /**
     * Sends the image as multipart part head with the user id as a text part, and returns the
     * stored URL, or an empty string on any failure.
     */
    suspend fun uploadHead(file: File): String {
        showDialog()
        val result = withContext(Dispatchers.IO) {
            // The content type comes from the text after the last dot, e.g. photo.jpg gives
            // image/jpg; a name without a dot yields the whole name as subtype.
            var formdata = MultipartBody.Part.createFormData(
                "head",
                file.name,
                RequestBody.create(MediaType.parse("image/${file.name.split(".").last()}"), file)
            )
            // With no signed-in user the block yields null, which is neither Success nor Error, so
            // the fixed fallback message below is shown instead of an exception message.
            App.user?.id?.let {
                repository.updateUserAvatar(
                    formdata,
                    mutableMapOf(("id" to ToRequestBody(it)))
                )
            }

        }
        // The progress dialog is dismissed on every path before the result is examined.
        dismissDialog()
        return if (result is Result.Success) {
            result.data
        } else {
            ToastUtil.makeText(
                this,
                (result as? Result.Error)?.exception?.message ?: "请先登录",
                Toast.LENGTH_SHORT
            ).show()
            ""
        }

    }

    /**
     * Builds a plain text part with no media type for multipart fields.
     */
    fun ToRequestBody(param: String): RequestBody = RequestBody.create(null, param)


    /**
     * Runs the profile request on IO between showDialog and dismissDialog; returns null when
     * signed out or on any non-Success result.
     */
    suspend fun query(): UserInfo? {
        showDialog()
        val result = withContext(Dispatchers.IO) {
            App.user?.id?.let { repository.getUserInfo(it) }
        }
        dismissDialog()
        return if (result is Result.Success) {
            result.data
        } else {
            null
        }
    }

    /**
     * Reads the form first so validation and the request see current values; name is required, the
     * ID card is optional but must pass checkIdCard when given. Returns the server's boolean, or
     * false on validation failure, missing user or request error.
     */
    suspend fun update(): Boolean {
        getEditValue()
        if (name.length == 0) {
            ToastUtil.show(this.resources.getString(R.string.please_input_name))
            return false
        }
        if (idcard.length > 0 && !checkIdCard(idcard)) {
            ToastUtil.show(this.resources.getString(R.string.please_input_idcard))
            return false
        }
        showDialog()
        // All nine fields are sent on each save, not only the changed ones.
        val result = withContext(Dispatchers.IO) {
            App.user?.id?.let {
                repository.updateUserInfo(
                    it,
                    name,
                    sex,
                    phone,
                    birthday,
                    areaInfo, idcard, address, wechat, job
                )
            }
        }
        dismissDialog()
        return if (result is Result.Success) {
            result.data
        } else {
            false
        }
    }

    /**
     * Filled by getEditValue just before each save; sex is set by the toggles and initData
     * instead.
     */
    var sex = ""
    var name = ""
    var phone = ""
    var birthday = ""
    var areaInfo = ""
    var idcard = ""
    var address = ""
    var wechat = ""
    var job = ""
    /**
     * Birthday and region are read back from TextViews the pickers wrote, not from typed input.
     */
    fun getEditValue() {
        name = findViewById<EditText>(R.id.self_name).text.toString()
        phone = findViewById<TextView>(R.id.self_phone).text.toString()
        birthday = findViewById<TextView>(R.id.self_birthday).text.toString()
        areaInfo = findViewById<TextView>(R.id.self_address).text.toString()
        idcard = findViewById<EditText>(R.id.self_idcard).text.toString()
        address = findViewById<EditText>(R.id.self_family_address).text.toString()
        wechat = findViewById<EditText>(R.id.self_wx_number).text.toString()
        job = findViewById<EditText>(R.id.self_job).text.toString()
    }

    fun openTimePicker() {
        // Choosing a date writes it to the birthday field as yyyy-MM-dd; the range ends at the
        // current time, so future dates cannot be picked, and the picker opens on today.
        val pvTime =
            TimePicker.Builder(this, 7) { _, date ->
                timePickerTime = date.time
                findViewById<TextView>(R.id.self_birthday).text = simpleDateFormat.format(date)
            }
                .setSelectedDate(System.currentTimeMillis())
                .setRangDate(-2209017943000L, System.currentTimeMillis())
                .setTimeMinuteOffset(20)
                .create()

        //type整型值，用来指定时间样式，可以指定年月日时分的不同排列样式（参考TimePicker.TYPE_*常量定义）
        pvTime.dialog().setTitle(this.resources.getString(R.string.select_date))
        pvTime.show()

    }

    /**
     * Reads a raw resource fully as UTF-8 in chunks sized by available(); any exception returns an
     * empty string.
     */
    fun load(id: Int): String {
        try {
            var inputStream = resources.openRawResource(id)
            var writer = StringWriter()
            val buffer = CharArray(inputStream.available())
            var reader = BufferedReader(InputStreamReader(inputStream, StandardCharsets.UTF_8))
            var n: Int = 0
            // use closes the reader and with it the raw stream, even when read throws.
            reader.use {
                while ((reader.read(buffer).also { n = it }) != -1) {
                    writer.write(buffer, 0, n)
                }
            }
            return writer.toString()
        } catch (e: Exception) {

            return ""
        }
    }

    fun openAddrPicker() {
        var typeToken = object : TypeToken<MutableList<Province>>() {}.type
        // The province list is parsed from the bundled JSON on every open; each Province carries
        // its children in subs, giving the picker's three levels.
        var list: MutableList<Province> = Gson().fromJson(load(R.raw.province), typeToken)
        var pvOption = OptionPicker.Builder(
            this,
            3
        ) { picker, selectedPosition, selectedOptions ->
                var strConbo: String? = selectedOptions.toString()
                // Joins the chosen levels with a backslash, skipping levels that have no children:
                // province A, city B, district C gives A\B\C, while a province without cities
                // gives just A.
                var addressText: String = selectedOptions.get(0).value

                if (selectedOptions.get(0).subs.size > 0) {
                    addressText += ("\\" + selectedOptions.get(0).subs.get(selectedPosition[1]).value)
                    if (selectedOptions.get(0).subs.get(selectedPosition[1]).subs.size > 0) {
                        addressText += "\\" + (selectedOptions.get(0).subs.get(selectedPosition[1]).subs.get(
                            selectedPosition[2]
                        ).value)
                    }
                }

                findViewById<TextView>(R.id.self_address).text = addressText.toString()
            }
            .create()
        pvOption.dialog().setTitle(this.resources.getString(R.string.select_address))
        pvOption.setData(list)
        // Preselects the located province and city; both are empty until the location fix arrives.
        pvOption.setSelectedWithValues(currProvince, currCity)

        pvOption.show()

    }

    override fun onBackPressed() {
        openBackDialog()
    }

    fun openBackDialog() {
        // Only name, phone, birthday, region and sex are compared with the snapshot; changes
        // limited to the ID card, WeChat, address or job fields close the screen without a prompt.
        if (
            findViewById<EditText>(R.id.self_name).text.toString() == oriName &&
            findViewById<TextView>(R.id.self_phone).text.toString() == oriPhone &&
            findViewById<TextView>(R.id.self_birthday).text.toString() == oriBirthday &&
            findViewById<TextView>(R.id.self_address).text.toString() == oriAreaInfo && sex == oriSex
        ) {
            finish()
            return
        }
        // The dialog is bound to the activity's lifecycle; confirming discards edits by finishing
        // without saving.
        MaterialDialog(this).show {
            title(text = resources.getString(R.string.give_up))
            message(text = resources.getString(R.string.give_up_tip))
            cornerRadius(
                res = R.dimen.corner
            )
            positiveButton(text = resources.getString(R.string.yes)) {
                finish()
            }
            negativeButton(text = resources.getString(R.string.cancel)) {
                this@show.dismiss()
            }
            lifecycleOwner(this@SelfInfoActivity)
        }
    }


    /**
     * Filled asynchronously by the location listener and read by openAddrPicker.
     */
    var currProvince = ""
    var currCity = ""
    // 获取当前位置，定位的目的是看出当前的地址
    fun getLocation() {
        // The application context keeps the client from holding a reference to the activity.
        val mLocationClient = AMapLocationClient(applicationContext)
        mLocationClient.setLocationListener { location ->
            currProvince = location.province
            currCity = location.city
            // One fix is all this screen needs, so the client is released after it.
            mLocationClient.onDestroy()
        }
        val option = AMapLocationClientOption()
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)

        mLocationClient.setLocationOption(option)
        mLocationClient.stopLocation()
        mLocationClient.startLocation()
    }

    /**
     * The success path is the only way into the image selector; a denial leaves the avatar
     * unchanged.
     */
    fun getP(): PermissionCallback {
        return object : PermissionCallback {
            override fun success() {
                openImageFile()
            }

            override fun error() {
            }

        }
    }


}
