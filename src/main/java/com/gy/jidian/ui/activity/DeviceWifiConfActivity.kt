/*
 * Lets the user pick a nearby Wi-Fi network and send its SSID and password for one device.
 * initData reads mac and deviceId from the intent, binds the adapter to wifiList and runs
 * checkWifiIsOpen; the rescan button runs the same check again. That check goes from Wi-Fi
 * enabled, to location permission (request code 100, answered in onRequestPermissionsResult), to
 * getWifi. getWifi refills the shared wifiList and refreshes the adapter. showPassDialog collects
 * a password, and setWifiConfig sends it on the IO dispatcher, then returns to Main to show a
 * toast and possibly finish.
 */
package com.gy.jidian.ui.activity

import android.Manifest
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.DeviceRepository
import com.gy.jidian.ui.adapter.WifiAdapter
import com.gy.jidian.util.LogUtil
import com.gy.jidian.util.v2.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 手动配网
 */
class DeviceWifiConfActivity : BaseActivity() {

    /** 设备mac */
    var mac: String = ""

    /** 设备deviceId */
    var deviceId: String = ""

    /**
     * The same list instance is handed to WifiAdapter, and getWifi changes it in place, so
     * reassigning this field would leave the adapter showing a stale list.
     */
    private val wifiList: MutableList<ScanResult> = ArrayList()

    var adapter: WifiAdapter? = null

    override fun getLayoutId() = R.layout.activity_device_wifi_conf

    override fun initView() {
        findViewById<TextView>(R.id.title_text).text = "设备配网-wifi列表"
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        findViewById<TextView>(R.id.re_scan).setOnClickListener {
            checkWifiIsOpen()
        }
    }

    override fun initData() {
        adapter = WifiAdapter(this, wifiList)
        // Calling toString on a missing extra yields the text "null", not an empty string.
        mac = intent.getStringExtra("mac").toString()
        deviceId = intent.getStringExtra("deviceId").toString()
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.wifi_list).layoutManager = manager
        findViewById<RecyclerView>(R.id.wifi_list).adapter = adapter
        checkWifiIsOpen()
    }

    override fun onListener() {

    }


    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.title_back -> {
                finish()
            }
        }
    }


    /**
     * Stops with a toast when Wi-Fi is off; otherwise it goes on to the permission step, which
     * leads to getWifi.
     */
    private fun checkWifiIsOpen() {
        val wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager

        if (!wifiManager.isWifiEnabled) {
            ToastUtil.makeText(this, "请先开启wifi", Toast.LENGTH_LONG).show()
        } else {
            registerPermission()
        }
    }

    /**
     * 开始获取wifi列表
     */
    private fun getWifi() {
        showDialog()
        // Cleared first so that each refresh replaces the previous entries instead of appending to
        // them.
        wifiList.clear()

        //这里使用的是Android自带的方式获取wifi列表
        val wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager

        //获取wifi扫描结果
        val scanResults = wifiManager.scanResults

        //扫描结果为空直接return
        if (scanResults == null || scanResults.isEmpty()) {
            LogUtil.e("没有搜索到wifi")
            dismissDialog()
            return
        }

        //去重
        val map = HashMap<String, Int>()

        // Entries are kept by SSID plus capabilities. For example, two access points both named
        // "Home" with "[WPA2-PSK-CCMP]" share one key, so only the first is shown, while an open
        // "Home" gets its own entry. The stored index only marks that a key has been seen.
        for (i in scanResults.indices) {

            //获取到每一个的ScanResult
            val result = scanResults[i]

            LogUtil.e("TAG", "搜索的wifi-ssid:${result.SSID}")

            //去除空的SSID
            if (result.SSID.isEmpty()) {
                continue
            }

            //拼接能达到去重的SSID和密码类型
            val key = result.SSID + " " + result.capabilities

            if (!map.containsKey(key)) {
                map[key] = i
                wifiList.add(result)
            }
        }
        dismissDialog()
        adapter!!.notifyDataSetChanged()
    }


    /**
     * 注册权限
     */
    private fun registerPermission() {
        //兼容安卓6.0以上版本wifi权限处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and later, location permission must be granted at runtime before scan
            // results can be read. Code 100 links this request to onRequestPermissionsResult.
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 100)
            } else {
                getWifi()
            }
        } else {
            getWifi()
        }
    }


    //权限请求回调
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            // firstOrNull treats an empty grantResults, as on a cancelled request, the same as a
            // denial.
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) getWifi()
            else ToastUtil.makeText(this, "请先开启定位权限", Toast.LENGTH_LONG).show()
        }
    }


     fun showPassDialog(
         SSID: String
    ) {
        MaterialDialog(this).show {
            cornerRadius(res = R.dimen.corner)
            title(text = "请输入Wifi密码")
            // Runs when the user confirms the dialog. lifecycleScope cancels the coroutine if the
            // activity is destroyed first.
            input(hint = "wifi密码") { _, text ->
                lifecycleScope.launch(Dispatchers.IO) {
                    setWifiConfig(SSID,text.toString())
                }
            }
        }
    }

   suspend fun setWifiConfig(
        ssid: String,
        password: String,
    ) {
        // The network call runs on IO. The UI work then moves to Main, and any result other than
        // Result.Success shows the failure toast.
        val result = DeviceRepository().setWIFIConfigure(deviceId, mac, ssid, password)

        withContext(Dispatchers.Main){
            if (result is Result.Success) {
                ToastUtil.makeText(this@DeviceWifiConfActivity, "设备正在配网过程中。绿灯表示配网成功，红灯表示配网失败。", Toast.LENGTH_LONG).show()
                finish()
            } else {
                ToastUtil.makeText(this@DeviceWifiConfActivity, "配置失败，请检查您的网络情况", Toast.LENGTH_LONG).show()
            }
        }
    }
}
