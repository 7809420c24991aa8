/*
 * Collects a wearer's details and a device id from a scanned QR code, then submits them as a new
 * family member. Tapping add_device asks for camera permission through PermissionDialog, and the
 * callback from getP opens FamilyScanActivity for a result. onActivityResult reads the scan as
 * JSON and stores deviceId. save checks the form and the phone number, then runs addFamily in a
 * coroutine; the repository call runs on the IO dispatcher, and the screen finishes on success.
 * Both the title back button and the system back press go through the same confirmation dialog.
 */
package com.gy.jidian.ui.activity.v2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.v2.FamilyRepository
import com.gy.jidian.pm.PermissionCallback
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.ui.activity.new_.FamilyScanActivity
import com.gy.jidian.ui.adapter.v2.RcydRvAdapter
import com.gy.jidian.util.checkMobile
import com.gy.jidian.util.v2.ToastUtil
import com.gy.jidian.view.PermissionDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

@Suppress("DEPRECATION")
class FamilyAddActivity: BaseActivity(){
    lateinit var ydAdapter: RcydRvAdapter

    var repository = FamilyRepository()

    var deviceId = ""
    var userId = ""
    /**
     * While this is false, its default, tapping the title's confirm text calls save().
     */
    var editStutas = false
    var from = 0
    var  name :String = ""
    var  phone :String = ""
    /**
     * "1" matches the male option and "2" the female one; the default matches the male choice.
     */
    var sex :String = "1"
    var age :String = ""
    var height :String = ""
    var weight :String = ""
    /**
     * Holds the comma-separated ids built by setBehaviorType and is sent as-is; it is empty when
     * nothing is selected.
     */
    var behaviorType :String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_wearer_device
    }

    override fun initView() {
        findViewById<TextView>(R.id.title_text).text = resources.getString(R.string.add_family)
        findViewById<TextView>(R.id.title_other_text).text = resources.getString(R.string.confirm)
        // Clearing the transformation method shows the phone digits as plain text, overriding any
        // masking the layout sets.
        findViewById<EditText>(R.id.wearer_phone).transformationMethod = null
        findViewById<RelativeLayout>(R.id.title_other).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.info_device).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.add_device).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        findViewById<TextView>(R.id.title_other_text).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.add_device).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.sex_man).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.sex_woman).setOnClickListener(this)
        ydAdapter = RcydRvAdapter(this)
        findViewById<RecyclerView>(R.id.rcyd_rv).adapter = ydAdapter
        // Lays out the adapter's items three per row.
        val layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rcyd_rv).layoutManager = layoutManager

    }

    override fun onListener() {

    }

    override fun myOnClick(v: View?) {
        // The !! throws if a click arrives with a null view.
        when (v!!.id) {
            R.id.title_back -> openBackDialog()
            R.id.title_other_text -> if (editStutas) {
                editStutas = true
                findViewById<TextView>(R.id.title_other_text).text = resources.getString(R.string.confirm)
            } else {
                save()
            }

            R.id.add_device -> {
                val permissionList = arrayListOf<String>()
                permissionList.add(Manifest.permission.CAMERA)
                // Camera is the only permission requested; on success, getP() starts the scanner
                // for a result.
                PermissionDialog.openPermissionDialog(permissionList,"本次操作需要使用您摄像头进行扫描二维码，因此需要您的摄像头权限", this,getP())
            }
            R.id.sex_man ->{
                sex = "1"
                findViewById<ImageView>(R.id.man_iv).setImageResource(R.drawable.seled)
                findViewById<ImageView>(R.id.woman_iv).setImageResource(R.drawable.unsel)
                findViewById<TextView>(R.id.man_tv).setTextColor(Color.rgb(146,146,146))
                findViewById<TextView>(R.id.woman_tv).setTextColor(Color.rgb(207,209,211))
            }
            R.id.sex_woman ->{
                sex = "2"
                findViewById<ImageView>(R.id.man_iv).setImageResource(R.drawable.unsel)
                findViewById<ImageView>(R.id.woman_iv).setImageResource(R.drawable.seled)
                findViewById<TextView>(R.id.man_tv).setTextColor(Color.rgb(207,209,211))
                findViewById<TextView>(R.id.woman_tv).setTextColor(Color.rgb(146,146,146))
            }
            else -> {

            }
        }
    }

    override fun initData() {
        // deviceId is empty until a scan succeeds, so on first load the add_device row shows and
        // info_device stays hidden.
        if (deviceId == "") {
            findViewById<RelativeLayout>(R.id.add_device).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.info_device).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.add_device).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.info_device).visibility = View.VISIBLE
        }
    }

    fun save() {
        // Only deviceId, name and phone are required, and name and phone are checked after
        // trimming; age, height and weight may be empty. If any required value is missing, the
        // input_all toast is shown instead.
        if (deviceId.isNotEmpty()
            && findViewById<EditText>(R.id.wearer_name).text.trim().isNotEmpty()
            && findViewById<EditText>(R.id.wearer_phone).text.trim().isNotEmpty()
        ) {
            // Values are stored untrimmed; only the phone format check uses the trimmed text.
            name = findViewById<EditText>(R.id.wearer_name).text.toString()
            phone = findViewById<EditText>(R.id.wearer_phone).text.toString()
            age = findViewById<EditText>(R.id.wearer_age).text.toString()
            height = findViewById<EditText>(R.id.wearer_height).text.toString()
            weight = findViewById<EditText>(R.id.wearer_weight).text.toString()
            if (!checkMobile(phone.trim())){
                ToastUtil.makeText(this,resources.getString(R.string.input_phone_rule), Toast.LENGTH_LONG).show()
                return
            }
            // Launched on Main so the toast and finish() run on the UI thread; addFamily moves the
            // network call to IO itself.
            lifecycleScope.launch(Dispatchers.Main) {
                if (addFamily()) {
                    ToastUtil.makeText(this@FamilyAddActivity,resources.getString(R.string.add_success), Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        } else {
            ToastUtil.makeText(this,resources.getString(R.string.input_all), Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any OK result with data is treated as a scan;
        // data.extras!! throws if that intent carries no extras.
        if (Activity.RESULT_OK == resultCode && null != data) {
            val bundle = data.extras!!
            // For example, a SCAN_RESULT of {"device":"abc"} sets deviceId to "abc". JSON without
            // a "device" key, or text that is not JSON, shows a toast and leaves deviceId
            // unchanged.
            bundle.getString("SCAN_RESULT")?.let {
                try{
                    val jsonObject = JSONObject(it)
                    if (jsonObject.has("device")){
                        deviceId = jsonObject.getString("device")
                    }else{
                        ToastUtil.makeText(this,"请扫描正确的设备二维码", Toast.LENGTH_LONG).show()
                        // This return exits onActivityResult itself, through the inline let, so
                        // is_bind stays hidden.
                        return
                    }
                }catch (e : Exception){
                    if (e is JSONException){
                        ToastUtil.makeText(this,"请扫描正确的设备二维码", Toast.LENGTH_LONG).show()
                    }else
                        ToastUtil.makeText(this,e.message, Toast.LENGTH_LONG).show()
                    return
                }
                // Only the is_bind label is revealed here; add_device and info_device keep the
                // visibility set in initData.
                findViewById<TextView>(R.id.is_bind).visibility = View.VISIBLE
            }
        }
    }

    // Joins the selected ids into a comma-separated string
    fun setBehaviorType(list: List<Int>) {
        // Reset first so each call replaces the previous selection; for example, [3, 5] becomes
        // "3,5," in the loop and then "3,5".
        behaviorType = ""
        if (list.isNotEmpty()) {
            for (i in list) {
                behaviorType += "$i,"
            }
            // lastIndex is the trailing comma's position, so the substring drops it.
            behaviorType = behaviorType.substring(0, behaviorType.lastIndex)
        }
    }

    suspend fun addFamily() : Boolean {
        // The loading dialog is dismissed after withContext returns, whichever branch follows.
        showDialog()
        val rlt = withContext(Dispatchers.IO) {
            // Uses the logged-in user's id, not the userId field. With no user, the block returns
            // null without calling the repository, and the else branch then shows the log-in
            // prompt.
            val userId = App.user?.id ?: return@withContext null
            repository.addFamily(deviceId, userId,name,phone,sex,age,height,weight,behaviorType)
        }
        dismissDialog()
        when (rlt) {
            is Result.Success ->{
                return true
            }

            else -> {
                // A Result.Error shows its exception message; a null result or a missing message
                // falls back to the log-in prompt.
                Toast.makeText(this@FamilyAddActivity, (rlt as? Result.Error)?.exception?.message ?: "请先登录", Toast.LENGTH_SHORT).show()
            }
        }
        return false
    }

    /**
     * The system back press also asks for confirmation instead of leaving directly.
     */
    override fun onBackPressed() {
        openBackDialog()
    }
    fun openBackDialog() {
        // Confirming finishes the screen and discards the entered data; cancelling only closes the
        // dialog. lifecycleOwner ties the dialog to this activity so it is dismissed when the
        // activity is destroyed.
        var dialog = MaterialDialog(this)
        dialog.title(text = "您确定要放弃添加吗")
        dialog.message(text = "放弃后，添加内容不会被保存")
        dialog.cornerRadius(res = R.dimen.corner)
        dialog.positiveButton(text = "确定") {
            finish()
        }
        dialog.negativeButton(text = "取消") {
            dialog.dismiss()
        }
        dialog.lifecycleOwner(this)
        dialog.show()
    }
    fun getP(): PermissionCallback {
        return object : PermissionCallback {
            override fun success() {
                // The result comes back through onActivityResult, which does not look at this 0x1
                // request code.
                startActivityForResult(Intent(this@FamilyAddActivity, FamilyScanActivity::class.java), 0x1)
            }

            override fun error() {

            }
        }
    }
}
