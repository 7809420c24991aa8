/*
 * Shows and edits one wearer record whose id arrives in the launching intent. getData fetches it
 * and fills the form and the string fields. Sex taps, the phone dialog and the adapter's
 * selections update those fields. save copies the text fields back and sends them through
 * updateWearer. Avatar changes go a separate way: the picker result is compressed and uploaded
 * straight away. Each network call runs on Dispatchers.IO between showDialog and dismissDialog.
 * getData relies on tvWearerPhone and ydAdapter, so initView must have run before it.
 */
package com.gy.jidian.ui.activity.v2

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.donkingliang.imageselector.utils.ImageSelector
import com.gy.jidian.R
import com.gy.jidian.engine.GlideEngine
import com.gy.jidian.http.Result
import com.gy.jidian.http.bean.v2.WearerInfo
import com.gy.jidian.http.repository.FamilyRepository
import com.gy.jidian.http.repository.WearerRepository
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.ui.adapter.v2.RcydEditRvAdapter
import com.gy.jidian.util.checkMobile
import com.gy.jidian.util.v2.ToastUtil

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class WearerInfoActivity: BaseActivity() {
    var familyRepository = FamilyRepository()
    var wearerRepository = WearerRepository()

    /**
     * Request code passed to the image picker; onActivityResult only handles results that carry
     * this code.
     */
    val REQUEST_IMAGE = 1
    lateinit var tvWearerPhone: TextView
    /**
     * These strings hold the values sent on save; sex is "1" or "2" as set by the sex taps, and
     * behaviorType is a comma separated list of ids.
     */
    var avatar = ""
    var name = ""
    var phone = ""
    var age = ""
    var sex = ""
    var height = ""
    var weight = ""
    var behaviorType = ""

    var bindId = ""
    var wearerId = ""
    lateinit var ydAdapter : RcydEditRvAdapter
    /**
     * Read from the intent in initData; it decides whether the save button in the title bar is
     * shown.
     */
    var isAdmin = false

    override fun initView() {
        // Panning keeps the focused field visible above the keyboard without resizing the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        findViewById<TextView>(R.id.title_text).text = resources.getString(R.string.wearer_info_detail)
        findViewById<TextView>(R.id.title_other_text).text = resources.getString(R.string.save)
        findViewById<RelativeLayout>(R.id.title_other).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)

        findViewById<ImageView>(R.id.wearer_header).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.sex_man).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.sex_woman).setOnClickListener(this)

        tvWearerPhone = findViewById(R.id.wearer_phone)
        tvWearerPhone.setOnClickListener(this)

        ydAdapter = RcydEditRvAdapter(this)
        findViewById<RecyclerView>(R.id.rcyd_rv).adapter = ydAdapter

        // The behaviour items are laid out in three columns.
        val gridLayoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rcyd_rv).layoutManager = gridLayoutManager
    }

    override fun myOnClick(v: View?) {
        when(v!!.id){
            R.id.title_back->openBackDialog()
            R.id.title_other->{
                // The phone is checked against the label's text, so a number entered through the
                // dialog is validated here and not when it is typed.
                if (tvWearerPhone.text.toString().checkMobile()){
                    save()
                }else{
                    ToastUtil.show(resources.getString(R.string.input_phone_rule))
                }

            }
            // Only the sex field and the highlight change here; the selected side gets the darker
            // grey text and the other the lighter one, and the value reaches the server only on
            // save.
            R.id.sex_man->{
                sex = "1"
                findViewById<ImageView>(R.id.man_iv).setImageResource(R.drawable.seled)
                findViewById<ImageView>(R.id.woman_iv).setImageResource(R.drawable.unsel)
                findViewById<TextView>(R.id.man_tv).setTextColor(Color.rgb(146,146,146))
                findViewById<TextView>(R.id.woman_tv).setTextColor(Color.rgb(207,209,211))
            }
            R.id.sex_woman->{
                sex = "2"

                findViewById<ImageView>(R.id.man_iv).setImageResource(R.drawable.unsel)
                findViewById<ImageView>(R.id.woman_iv).setImageResource(R.drawable.seled)
                findViewById<TextView>(R.id.man_tv).setTextColor(Color.rgb(207,209,211))
                findViewById<TextView>(R.id.woman_tv).setTextColor(Color.rgb(146,146,146))
            }
            R.id.wearer_phone->{
                openEditPhoneDialog()
            }
            R.id.wearer_header->{
                openImageFile()
            }
        }
    }

    /**
     * Single selection with camera and preview; the chosen path comes back to onActivityResult
     * under REQUEST_IMAGE.
     */
    fun openImageFile(){
        ImageSelector.builder()
            .useCamera(true) // 设置是否使用拍照
            .setSingle(true) //设置是否单选
            .canPreview(true) //是否可以预览图片
            .start(this, REQUEST_IMAGE); // 打开相册
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE) {
            // Paths of the selected images
            val selectPath = data!!.getStringArrayListExtra(ImageSelector.SELECT_RESULT)
            // Only the first selected path is used, matching the single-selection picker.
            selectPath!![0]?.let {
                // Luban leaves files under 100 KB uncompressed and hands the result file to
                // onSuccess.
                Luban.with(this)
                    .load(it)
                    .ignoreBy(100)
                    .setCompressListener(object : OnCompressListener{
                        override fun onStart() {

                        }

                        override fun onSuccess(file: File) {
                            // Launched on Main because uploadHead shows a dialog and the header
                            // view is updated afterwards; the upload itself switches to IO.
                            lifecycleScope.launch(Dispatchers.Main) {
                                val uploadHead = uploadHead(file)
                                // An empty string means the upload did not succeed, so the old
                                // image stays and no toast is shown.
                                if (uploadHead.isNotEmpty()) {
                                    var engine =  GlideEngine.createGlideEngine()!!
                                    engine.loadHead( findViewById<ImageView>(R.id.wearer_header),uploadHead)
                                    ToastUtil.show("您的头像已更新成功!")
                                }
                            }
                        }

                        override fun onError(e: Throwable) {
                        }
                    }).launch()
            }
        }
    }
    /**
     * Builds a multipart request from the compressed file under the form name "head", plus an "id"
     * text part holding wearerId. On success it returns the result data cast to String, which is
     * used as the image to load; any other result gives "".
     */
    suspend fun uploadHead(file: File) :String{
        this.showDialog()
        val result = withContext(Dispatchers.IO){
            // The media type comes from the last dot-separated piece of the name, e.g. "a.b.jpg"
            // gives "image/jpg". A name without a dot gives the whole name as the suffix.
            val fileNameParts = file.name.split(".")
            val suffix = fileNameParts[fileNameParts.lastIndex]
            val imageBody = RequestBody.create(MediaType.parse("image/$suffix"), file);
            val firstPart = MultipartBody.Part.createFormData("head",file.name, imageBody);

            val map = mutableMapOf<String,RequestBody>()

            map["id"] = wearerId.ToRequestBody()
            familyRepository.updateUserWearerAvatar(firstPart,map)
        }
        this.dismissDialog()
        if (result is  Result.Success<*>) {
            return result.data as String
        }else{
            return ""
        }
    }
    /**
     * Wraps a string as a request body with no media type, for plain text form fields.
     */
    fun String.ToRequestBody(): RequestBody{
        return RequestBody.create(null, this)
    }
    override fun initData() {
        // A missing extra becomes the text "null" through toString on a nullable String.
        wearerId = intent.getStringExtra("wearerId").toString()
        isAdmin = intent.getBooleanExtra("isAdmin",false)
        if (isAdmin){
            findViewById<RelativeLayout>(R.id.title_other).visibility = View.VISIBLE
        }else{
            findViewById<RelativeLayout>(R.id.title_other).visibility = View.GONE
        }
        // Loading starts only after wearerId has been set, since query sends it.
        getData()
    }
    override fun onListener() {

    }

    /**
     * Runs on Main and updates views after query returns; when query yields null the form and
     * fields keep their current values.
     */
    fun getData(){
        lifecycleScope.launch(Dispatchers.Main) {
            var wearers = query()

            if (wearers != null){
               val wearer = wearers!!
                name = wearer.name
                phone = wearer.phone
                age = wearer.age
                sex = wearer.sex
                height = wearer.height
                weight = wearer.weight
                // A null behaviorType is stored as "" so that save sends an empty list rather than
                // null.
                behaviorType = wearer.behaviorType ?: ""

                findViewById<EditText>(R.id.wearer_name).setText(wearer.name)
                tvWearerPhone.setText(wearer.phone)

                // Zero values leave the field blank; e.g. age "0" or height "0.0" shows an empty
                // box, while "1.5" is shown as is.
                findViewById<EditText>(R.id.wearer_age).setText(if(wearer.age.toInt()==0) "" else wearer.age)
                findViewById<EditText>(R.id.wearer_height).setText(if(wearer.height.toDouble()==0.0) "" else wearer.height)
                findViewById<EditText>(R.id.wearer_weight).setText(if(wearer.weight.toDouble()==0.0) "" else wearer.weight)
                // Any value other than "1", including "", shows the second option as selected.
                if (wearer.sex == "1"){
                    findViewById<ImageView>(R.id.man_iv).setImageResource(R.drawable.seled)
                    findViewById<ImageView>(R.id.woman_iv).setImageResource(R.drawable.unsel)
                    findViewById<TextView>(R.id.man_tv).setTextColor(Color.rgb(146,146,146))
                    findViewById<TextView>(R.id.woman_tv).setTextColor(Color.rgb(207,209,211))
                }else{
                    findViewById<ImageView>(R.id.man_iv).setImageResource(R.drawable.unsel)
                    findViewById<ImageView>(R.id.woman_iv).setImageResource(R.drawable.seled)
                    findViewById<TextView>(R.id.man_tv).setTextColor(Color.rgb(207,209,211))
                    findViewById<TextView>(R.id.woman_tv).setTextColor(Color.rgb(146,146,146))
                }

                // Splits e.g. "2,5," into [2, 5]; empty pieces from trailing or doubled commas are
                // skipped.
                var list = ArrayList<Int>()
                if (!wearer.behaviorType.isNullOrEmpty()) {
                    val arrays = wearer.behaviorType!!.split(",")
                    for (type in arrays) {
                        if (type.isNotEmpty()){
                            list.add(type.toInt())
                        }
                    }
                }

                ydAdapter.initList(list)

                // With a null avatar the header keeps whatever image it already shows.
                wearer.avatar?.let {
                    var engine =  GlideEngine.createGlideEngine()!!
                    engine.loadHead( findViewById<ImageView>(R.id.wearer_header),it)
                }

            }
        }
    }

    /**
     * Any non-success result is turned into null, so callers cannot tell a failure from an empty
     * answer.
     */
    suspend fun query(): WearerInfo? {
        this.showDialog()
        val result = withContext(Dispatchers.IO){
            wearerRepository.getWearer(wearerId)

        }
        this.dismissDialog()
        if (result is Result.Success) {

            return result.data
        }else{
            return null
        }

    }

    /**
     * The text fields are copied into state before the coroutine starts, because updateWearer
     * validates and sends the fields rather than the views. Sex and behaviorType already live in
     * state.
     */
    fun save() {
        name = findViewById<EditText>(R.id.wearer_name).text.toString()
        phone = findViewById<TextView>(R.id.wearer_phone).text.toString()
        age = findViewById<EditText>(R.id.wearer_age).text.toString()
        height = findViewById<EditText>(R.id.wearer_height).text.toString()
        weight = findViewById<EditText>(R.id.wearer_weight).text.toString()
        lifecycleScope.launch(Dispatchers.Main) {
            // The screen closes only when the server reports success.
            if (updateWearer()){
                finish()
            }
        }
    }
    /**
     * Checks run in order (name, phone, age), and the first failure shows its toast and returns
     * false before any request. Age must be blank or within 30..150: "29" and "151" are rejected
     * and "30" passes. Height and weight are sent unchecked.
     */
    suspend fun updateWearer() :Boolean{
        if (name.isEmpty()){
            ToastUtil.show(resources.getString(R.string.name_is_empty))
            return false
        }

        if (phone.isEmpty()){
            ToastUtil.show(resources.getString(R.string.phone_is_empty))
            return false
        }

        if (age.isNotEmpty() && (age.toInt()>150 || age.toInt()<30 ) ){
            ToastUtil.show(resources.getString(R.string.age_is_error))
            return false
        }
        this.showDialog()
        val result = withContext(Dispatchers.IO){
            familyRepository.updateWearer(wearerId,name,phone,sex,age,height,weight,behaviorType)

        }
        this.dismissDialog()
        var success = false
        // On success the result's boolean becomes the return value, so a success result carrying
        // false also keeps the screen open.
        if (result is Result.Success) {
            success =  result.data

        }else{
            // Every non-success result is treated as Result.Error and its exception message is
            // shown.
            ToastUtil.show(this, (result as Result.Error).exception.message)
        }
        return success
    }

    override fun getLayoutId(): Int = R.layout.activity_person_edit



    // Joins the selected ids into a comma separated string
    fun setBehaviorType(list: List<Int>){
        // Appends each id with a trailing comma and then drops the last one; e.g. [2, 5] becomes
        // "2,5," and then "2,5". An empty list leaves "".
        behaviorType = ""
        if (list.isNotEmpty()){
            for (i in list){
                behaviorType+="$i,"
            }
            behaviorType = behaviorType.substring(0,behaviorType.lastIndex)
        }
    }


    /**
     * The back key goes through the same confirmation as the title back button instead of closing
     * at once.
     */
    override fun onBackPressed() {
        openBackDialog()
    }

    /**
     * The input opens with the current phone and the cursor at its end. Confirming copies the text
     * to both the label and the phone field; the number is checked only when save is tapped.
     */
    fun openEditPhoneDialog() {
        MaterialDialog(this).show {
            title(text = resources.getString(R.string.update_wearer_phone))
            message(text = resources.getString(R.string.update_wearer_phone_tip))
            cornerRadius(res = R.dimen.corner)
            input()
            positiveButton(text = resources.getString(R.string.yes)) {
                tvWearerPhone.text = getInputField().text
                phone = getInputField().text.toString()
            }
            negativeButton(text = resources.getString(R.string.cancel)) {
                this.dismiss()
            }
            // Ties the dialog to this activity's lifecycle so it is dismissed along with it.
            lifecycleOwner(this@WearerInfoActivity)
            getInputField().setText(phone)
            getInputField().setSelection(phone.length)
        }
    }


    /**
     * Confirming finishes the activity and drops unsaved edits; cancelling only closes the dialog.
     */
    fun openBackDialog() {
        MaterialDialog(this).show {
            title(text = resources.getString(R.string.give_up))
            message(text = resources.getString(R.string.give_up_tip))
            cornerRadius(res = R.dimen.corner)
            positiveButton(text = resources.getString(R.string.yes)) {
                finish()

            }
            negativeButton(text = resources.getString(R.string.cancel)) {
                this.dismiss()
            }
            lifecycleOwner(this@WearerInfoActivity)
        }
    }
}
