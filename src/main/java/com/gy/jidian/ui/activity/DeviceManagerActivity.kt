/*
 * Shows the signed-in user's first device from the server and lets them switch its work mode, open
 * Wi-Fi setup, bind a scanned device or unbind it. initData loads the device through query,
 * chooses between the bind panel and the info panel, and caches the device's id, MAC and mode in
 * fields that the click handlers read later. Mode changes, binding and unbinding each wrap a
 * repository call in the progress dialog. A successful bind or unbind calls initData again to
 * redraw the screen.
 */
package com.gy.jidian.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.WanRetrofitClient
import com.gy.jidian.http.bean.Device
import com.gy.jidian.http.repository.DeviceRepository
import com.gy.jidian.ui.activity.new_.FamilyScanActivity
import com.gy.jidian.util.v2.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 设备管理Activity
 */
class DeviceManagerActivity : BaseActivity() {

    /**
     * Last known mode string, set on load and after a successful change. "0" is shown as normal
     * mode and any other value as energy-saving.
     */
    var workModel: String = ""

    /**
     * Shared by changeMode and unbindDevice. bindDevice creates its own instance instead.
     */
    var repository = DeviceRepository()

    /**
     * Empty until initData finds a device. The Wi-Fi screen, the mode change and the unbind all
     * receive this value.
     */
    var bindDeviceId: String = ""

    var bindDeviceMac: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_device_manager
    }

    override fun initView() {
        val title = findViewById<TextView>(R.id.title_text)
        title.text = "设备详情"
        // Each view registers the activity itself as its click listener, and myOnClick tells the
        // taps apart by view id.
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        findViewById<TextView>(R.id.bind_device).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.title_del).setOnClickListener(this)
        findViewById<TextView>(R.id.device_work_mode_change).setOnClickListener(this)
        findViewById<TextView>(R.id.device_wifi_manager).setOnClickListener(this)
    }


    override fun initData() {
        // Runs on Main so that the view updates after query happen on the UI thread.
        lifecycleScope.launch(Dispatchers.Main) {
            val device = query()
            // A null result covers both an empty device list and any failure inside query, so a
            // network error also shows the bind panel.
            if (device == null) {
                findViewById<RelativeLayout>(R.id.bind).visibility = View.VISIBLE
                findViewById<View>(R.id.info).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.title_del).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.bind).visibility = View.GONE
                findViewById<View>(R.id.info).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.title_del).visibility = View.VISIBLE

                // These fields are written only here, so when no device is found they keep their
                // earlier values; after an unbind, for example, the old id stays.
                bindDeviceId = device.id
                bindDeviceMac = device.mac
                workModel = device.workModel

                findViewById<TextView>(R.id.device_work_mode).text = if (device.workModel == "0") "正常模式" else "节能模式"
                // An isWifi of "0" is shown as not configured; any other value counts as
                // configured.
                if (device.isWifi == "0") {
                    findViewById<TextView>(R.id.device_wifi_state).text = "未配网"
                    findViewById<TextView>(R.id.device_wifi_manager).text = "去配置"
                } else {
                    findViewById<TextView>(R.id.device_wifi_state).text = "已经配网"
                    findViewById<TextView>(R.id.device_wifi_manager).text = "重新配置"
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    suspend fun query(): Device? {
        // runCatching turns any exception into null, including one thrown by App.user!! when no
        // user is set. Only the first element of the returned list is used.
        return runCatching { WanRetrofitClient.service.getDeviceList(App.user!!.id).data?.firstOrNull() }.getOrNull()
    }


    override fun myOnClick(v: View?) {
        // Throws if the callback passes a null view.
        when (v!!.id) {
            R.id.title_back -> {
                finish()
            }
            //更改工作模式
            R.id.device_work_mode_change -> {
                lifecycleScope.launch(Dispatchers.Main) {
                    showDialog()
                    // Any mode other than "0" counts as energy-saving, so this switches to "0";
                    // only "0" switches to 1. The label takes the returned text, which names the
                    // unchanged mode when the request fails.
                    val result = if (workModel != "0") changeMode(0) else changeMode(1)
                    findViewById<TextView>(R.id.device_work_mode).text = result
                    dismissDialog()
                }
            }
            //去设置wifi
            R.id.device_wifi_manager -> {
                val startIntent = Intent(this, DeviceWifiConfActivity::class.java)
                startIntent.putExtra("mac", bindDeviceMac)
                startIntent.putExtra("deviceId", bindDeviceId)
                // Both request codes, 17 here and 18 for the scan screen, come back to
                // onActivityResult, which reads SCAN_RESULT without checking the code.
                startActivityForResult(startIntent, 17)
            }
            R.id.title_del -> {
                deleteDialog()
            }
            R.id.bind_device -> startActivityForResult(Intent(this, FamilyScanActivity::class.java), 18)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Both the Intent and its extras are asserted non-null. A missing SCAN_RESULT only
            // skips the bind through let.
            val bundle = data!!.extras
            val scanResult = bundle!!.getString("SCAN_RESULT")
            lifecycleScope.launch(Dispatchers.Main) {
                scanResult?.let {
                    //开始绑定
                    val success: Boolean = bindDevice(it)
                    if (success) {
                        //绑定成功，刷新数据
                        initData()
                        ToastUtil.makeText(this@DeviceManagerActivity, "绑定成功", Toast.LENGTH_LONG).show()
                    } else {
                        //绑定失败
                        ToastUtil.makeText(this@DeviceManagerActivity, "绑定失败，请重新尝试", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private suspend fun bindDevice(deviceId: String): Boolean {
        showDialog()
        // Unlike unbindDevice, this call has no withContext, so it runs on the caller's Main
        // dispatcher.
        val result = DeviceRepository().bindDevice(App.user!!.id, deviceId)
        dismissDialog()
        // Any result other than Result.Success, failures included, counts as not bound.
        return (result is Result.Success)
    }


    override fun onListener() {

    }


    /**
     * Trace: with pattern 1 and a successful request, workModel becomes "1" and the method returns
     * "节能模式". If the request fails while workModel is "0", it returns "正常模式".
     */
    private suspend fun changeMode(pattern: Int): String {
        var result = ""
        // The repository call runs on the IO dispatcher, and its result comes back to the caller's
        // dispatcher.
        val resultOperate = withContext(Dispatchers.IO) {
            if (bindDeviceId == null) {
                return@withContext null
            } else {
                return@withContext repository.setWorkMode(bindDeviceId, pattern)
            }
        }

        if (resultOperate is Result.Success) {
            //操作成功
            workModel = pattern.toString()
            result = if (pattern == 0) "正常模式" else "节能模式"
        } else {
            //操作失败
            result = if (workModel == "0") "正常模式" else "节能模式"
        }

        return result
    }

    fun deleteDialog() {
        // Asks for confirmation before unbinding. Because touches outside are ignored, the dialog
        // closes only through its buttons.
        MaterialDialog(this).show {
            title(text = "提示")
            message(text = "您确认要删除该设备吗？")
            cornerRadius(res = R.dimen.corner)
            positiveButton(text = "删除") {
                lifecycleScope.launch(Dispatchers.Main) {
                    // Uses the id cached by the last initData that found a device.
                    val successUnBin: Boolean = unbindDevice(bindDeviceId)
                    if (successUnBin) {
                        //解绑成功，刷新数据
                        initData()
                    } else {
                        //解绑失败
                        ToastUtil.makeText(this@DeviceManagerActivity, "删除失败", Toast.LENGTH_LONG).show()
                    }
                }
            }
            negativeButton(text = "取消") {
                dismiss()
            }
            cancelOnTouchOutside(false)
        }
    }

    /**
     * Shows the progress dialog, unbinds on the IO dispatcher, then hides the dialog. It returns
     * true only for Result.Success.
     */
    suspend fun unbindDevice(deviceId: String): Boolean {
        showDialog()
        val result = withContext(Dispatchers.IO) {
            repository.unbindDevice(App.user!!.id, deviceId)
        }
        dismissDialog()
        return (result is Result.Success)

    }
}
