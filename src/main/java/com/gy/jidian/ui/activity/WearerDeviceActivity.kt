/*
 * Screen for registering a family wearer and binding a scanned device to them. The scanner is
 * opened from add_device, and onActivityResult reads a "device" field from the scanned JSON into
 * deviceId. The title action then calls save, which runs addWearer and then addDevice in one
 * coroutine. The wearer id returned by the first request is stored in wearerId and sent by the
 * second. Each request shows a dialog, calls the repository on Dispatchers.IO, and reports
 * failures with a toast.
 */
package com.gy.jidian.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.bean.Device
import com.gy.jidian.bean.UserWearer
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.FamilyRepository
import com.gy.jidian.ui.activity.new_.FamilyScanActivity
import com.gy.jidian.ui.adapter.v2.RcydRvAdapter
import com.gy.jidian.util.v2.ToastUtil

import kotlinx.android.synthetic.main.activity_wearer_device.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

class WearerDeviceActivity : BaseActivity() {
    lateinit var ydAdapter: RcydRvAdapter
    /**
     * Stays false until addDevice succeeds, so taps on the title action call save until then.
     */
    var editStutas: Boolean = false
    var repository: FamilyRepository = FamilyRepository()
    /**
     * Holds the id from addWearer's result and is read by addDevice, so it must be set before that
     * request.
     */
    var wearerId = ""
    /**
     * Empty until a scanned JSON with a "device" key arrives; save refuses to run while it is
     * empty.
     */
    var deviceId = ""
    override fun getLayoutId(): Int = R.layout.activity_wearer_device
    override fun initView() {
        title_text.text = "添加家庭"
        title_other_text.text = "完成"
        title_other.visibility = View.VISIBLE
        info_device.visibility = View.GONE
        add_device.visibility = View.VISIBLE

        title_back.setOnClickListener(this)
        title_other_text.setOnClickListener(this)
        add_device.setOnClickListener(this)
    }

    override fun initData() {

    }

    override fun onListener() {

    }

    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.title_back -> finish()
            R.id.title_other_text -> {
                if (editStutas) {
                    editStutas = true
                    title_other_text.text = "完成"
                    wearer_name.isCursorVisible = true
                    wearer_phone.isCursorVisible = true
                } else {
                    save()
                }
            }
            R.id.add_device -> {
                // Request code 1 is never checked in onActivityResult, which parses any OK result
                // that carries SCAN_RESULT.
                startActivityForResult(Intent(this, FamilyScanActivity().javaClass), 1)
            }
        }
    }

    fun save() {
        // All three inputs must be non-empty, otherwise only a toast is shown and no request is
        // sent.
        if (deviceId.isNotEmpty() && wearer_name.text.isNotEmpty() && wearer_phone.text.isNotEmpty()) {
            // Main dispatcher because both suspend functions touch views and toasts after their IO
            // blocks return.
            lifecycleScope.launch(Dispatchers.Main){
                val addWearer = addWearer()
                // A null result means addWearer already showed an error, so addDevice is skipped.
                addWearer?.let {
                    wearerId = addWearer.id.toString()
                    // 添加设备
                    addDevice()
                }
            }

        } else {
            ToastUtil.makeText(this, "请全部填写完成后提交", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * 获取设备信息
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val bundle = data.extras
            // The !! throws if an OK result Intent carries no extras.
            val scanResult = bundle!!.getString("SCAN_RESULT")
            if (scanResult != null) {
                try {
                    // Scan text such as {"device":"X"} sets deviceId to "X"; text without that key
                    // only shows a toast.
                    val jsonObject = JSONObject(scanResult)
                    if (jsonObject.has("device")) {
                        deviceId = jsonObject.getString("device")
                        is_bind.visibility = View.VISIBLE
                        // Shows the bound marker and stops further scans, so one visit binds one
                        // device.
                        add_device.isClickable = false
                    } else {
                        ToastUtil.makeText(this, "请扫描正确的二维码", Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    // Scan text that is not JSON, such as a plain URL, raises JSONException and
                    // gets the same toast as a missing key.
                    if (e is JSONException) ToastUtil.makeText(this, "请扫描正确的二维码", Toast.LENGTH_LONG).show()
                    else ToastUtil.makeText(this, e.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * 添加穿戴者信息
     */
    suspend fun addWearer(): UserWearer? {
        showDialog()
        val addFamilyResult = withContext(Dispatchers.IO) {
            // Returns null when nobody is logged in; since null is not Result.Error, the toast
            // then falls back to "请先登录".
            val user = App.user ?: return@withContext null
            val userId = user.id ?: return@withContext null
            val name = wearer_name.text.toString()
            val phone = wearer_phone.text.toString()
            repository.addFamily(userId, name, phone)
        }
        dismissDialog()

        return if (addFamilyResult is Result.Success) {
            addFamilyResult.data
        } else {
            ToastUtil.makeText(this, (addFamilyResult as? Result.Error)?.exception?.message ?: "请先登录", Toast.LENGTH_LONG).show()
            null
        }
    }

    /**
     * 添加设备
     */
    suspend fun addDevice(): Device? {
        showDialog()
        val addDeviceResult = withContext(Dispatchers.IO) {
            val user = App.user ?: return@withContext null
            // Only checks that a login exists; the user id itself is not sent with this request.
            if (user.id == null) return@withContext null
            // 家庭穿戴者id， 设备id
            repository.addDevice(wearerId, deviceId)
        }
        dismissDialog()
        return if (addDeviceResult is Result.Success) {
            // Only after both requests succeed does the title action show 编辑 and the name and
            // phone cursors hide; its next tap enters edit mode instead of saving again.
            editStutas = true
            title_other_text.text = "编辑"
            wearer_name.isCursorVisible = false
            wearer_phone.isCursorVisible = false
            addDeviceResult.data
        } else {
            ToastUtil.makeText(this, (addDeviceResult as? Result.Error)?.exception?.message ?: "请先登录", Toast.LENGTH_LONG).show()
            null
        }
    }

}
