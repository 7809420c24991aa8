/*
 * Shows the details of one alarm message fetched by id and, for location alarms, plots the alarm
 * point on an embedded AMap MapView with an avatar marker. initView reads the id extra. initData
 * first collects the installed navigation apps, then runs query in a main-thread coroutine and
 * fills the text views and map from the returned Message. The stored alarm coordinates feed two
 * exits: myOnClick passes them to MainActivity, and opendialog builds a route URI for the chosen
 * map app, adding a start point only when currLat is non-zero. The lifecycle overrides pass each
 * callback on to the MapView.
 */
package com.gy.jidian.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.bean.Message
import com.gy.jidian.http.repository.MessageRepository
import com.gy.jidian.http.serverUrl
import com.gy.jidian.util.LogUtil
import com.gy.jidian.util.fixBitmap
import com.gy.jidian.util.fixBitmap2
import com.gy.jidian.util.returnBitMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MessageWarningDetailsActivity : BaseActivity() {


    var repository = MessageRepository()


    /**
     * Copied from the loaded Message and forwarded by myOnClick; it stays empty if the query
     * fails.
     */
    var wearerId = ""

    var aMap: AMap? = null
    /**
     * Set only after the alarm coordinates pass the validity check, so null here means no alarm
     * point was plotted.
     */
    var mapLatLng: LatLng? = null
    /**
     * Start point for navigation. Only getCurrAddr_2 assigns it, so it stays 0.0 until a location
     * fix arrives, and each open*Navi method treats 0.0 as no start point.
     */
    var currLat = 0.0
    var currLng = 0.0
    /**
     * Alarm (destination) point in AMap coordinates, parsed from the Message in initData.
     */
    var alarmLat = 0.0
    var alarmLng = 0.0
    var currAddr = ""
    var alarmAddr = ""
    var id = ""


    /**
     * Requests a location and stores the latitude, longitude and address in the curr* fields from
     * the callback. The client destroys itself inside that callback, so it delivers only one
     * result.
     */
    fun getCurrAddr_2() {
        val locationClient = AMapLocationClient(this)
        locationClient.setLocationListener { location ->

            currLat = location.latitude
            currLng = location.longitude
            currAddr = location.address
            locationClient.onDestroy()
        }
        locationClient.startLocation()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_message_warning_details
    }

    override fun initView() {
        findViewById<TextView>(R.id.title_text).text = "告警详情"
        // The !! makes a missing "id" extra throw here, so any caller must put the message id in
        // the intent.
        id = intent.getStringExtra("id")!!


        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        findViewById<TextView>(R.id.message_to_now).setOnClickListener(this)

    }

    /**
     * Shows the progress dialog, runs the repository call on the IO dispatcher and dismisses the
     * dialog after the call returns. Any non-Success result becomes null, and the caller then
     * leaves the screen unfilled.
     */
    suspend fun query(): Message? {
        showDialog()
        val result = withContext(Dispatchers.IO) {
            repository.getMsgDetail(id)
        }
        dismissDialog()
        return if (result is Result.Success<*>) result.data as Message else null
    }

    override fun onListener() {
    }

    override fun initData() {

        // 获取导航地图
        getNaviApps()

        lifecycleScope.launch(Dispatchers.Main) {

            val item = query()
            if (item != null) {
                wearerId = item.wearerId
                findViewById<TextView>(R.id.message_title).text = item.title
                // System messages have no location, so the map and the jump button are hidden and
                // nothing else is set up.
                if ("系统消息" == item.type) {
                    findViewById<TextView>(R.id.message_content).text = item.content
                    findViewById<MapView>(R.id.warning_map).visibility = View.GONE
                    findViewById<TextView>(R.id.message_to_now).visibility = View.GONE
                } else {
                    findViewById<MapView>(R.id.warning_map).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.message_to_now).visibility = View.VISIBLE

                    LogUtil.e(item.toString())
                    // An isReal of "0" appends a note to the content saying that the map shows the
                    // most recent location.
                    if ("0" == item.isReal) {
                        findViewById<TextView>(R.id.message_content).text =
                            item.content + "地图上将展示最近一次定位信息。"
                    } else {
                        findViewById<TextView>(R.id.message_content).text = item.content
                    }

                    // Only null, empty and "0.0" strings are screened. In those cases the bottom
                    // area and the button are hidden and return@launch ends the coroutine, so no
                    // camera move or marker happens.
                    if (item.latitude.isNullOrEmpty()
                        || item.longitude.isNullOrEmpty()
                        || item.latitude == "" || item.longitude == ""
                        || item.latitude == "0.0" || item.longitude == "0.0"
                    ) {
                        findViewById<RelativeLayout>(R.id.warning_btm).visibility = View.GONE
                        findViewById<TextView>(R.id.message_to_now).visibility = View.GONE
                        return@launch
                    }
                    alarmLat = item.latitude!!.toDouble()
                    alarmLng = item.longitude!!.toDouble()

                    mapLatLng = LatLng(item.latitude!!.toDouble(), item.longitude!!.toDouble())
                    // The AMap instance is fetched from the MapView once and reused.
                    if (aMap == null) {
                        aMap = findViewById<MapView>(R.id.warning_map).map
                    }

                    // Zoom 16 centres closely on the alarm point.
                    aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(mapLatLng, 16f))



                    // With no avatar path, the marker is built from the two bundled images scaled
                    // by 0.8. Otherwise the avatar is downloaded first.
                    if (item.avatar.isNullOrEmpty()) {

                        val mBp =
                            fixBitmap(R.mipmap.map_head, R.mipmap.head_red, this@MessageWarningDetailsActivity, 0.8f)
                        val markerOptions =
                            MarkerOptions().position(mapLatLng).icon(BitmapDescriptorFactory.fromBitmap(mBp))
                        aMap!!.addMarker(markerOptions)

                    } else {
                        // The download and the bitmap combining run on the IO dispatcher, and the
                        // main-thread coroutine suspends at await until they finish.
                        val bpDef = lifecycleScope.async(Dispatchers.IO) {
                            val bitmap = returnBitMap(serverUrl("http://203.0.113.10:8087") + item.avatar)
                            //判断bitmap是否为null，直接使用会崩溃
                            return@async if (bitmap == null) {
                                null
                            } else {
                                fixBitmap2(bitmap, R.mipmap.head_red, this@MessageWarningDetailsActivity)
                            }
                        }

                        val bp = bpDef.await()
                        // If the download gave no bitmap, no marker is added at all. The camera
                        // has already moved to the point.
                        if (bp != null) {
                            val markerOptions =
                                MarkerOptions().position(mapLatLng).icon(BitmapDescriptorFactory.fromBitmap(bp))

                            aMap!!.addMarker(markerOptions)
                        }

                    }
                }
            }


        }
    }

    override fun myOnClick(v: View?) {

        // The !! assumes the click listener always passes the clicked view.
        when (v!!.id) {

            // Opens MainActivity at index 0 with the wearer id. Coordinates are added only when an
            // alarm point was plotted, so the receiver must cope with missing lat/lng extras.
            R.id.message_to_now -> {
                val intent = Intent(this, MainActivity()::class.java)
                intent.putExtra("index", 0)
                intent.putExtra("wearerId", wearerId)
                if (mapLatLng != null) {
                    intent.putExtra("lat", mapLatLng!!.latitude)
                    intent.putExtra("lng", mapLatLng!!.longitude)
                }
                startActivity(intent)
            }

            R.id.title_back -> finish()

        }
    }

    // 地图生命周期
    // 当前 Activity销毁时，销毁 MapView
    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.warning_map).onDestroy()
    }

    // Activity恢复时，恢复运行 MapView
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.warning_map).onResume()
    }


    // Activity暂停时，暂停运行 MapView
    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.warning_map).onPause()
    }


    // 创建 MapView，传入保存的地图状态
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        findViewById<MapView>(R.id.warning_map).onCreate(bundle)
    }


    // 保存地图当前状态
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.warning_map).onSaveInstanceState(outState)
    }


    fun opendialog() {

        // The dialog chooses an action by comparing the selected label with the exact strings that
        // getNaviApps adds, so the two sets of labels must stay identical.
        naviDialog(mapList) { _, _, text: CharSequence ->
            when {
                text == "高德地图" -> {
                    openGaoDeNavi()
                }
                text == "百度地图" -> {
                    openBaiDuNavi()
                }
                text == "腾讯地图" -> {
                    openTencentMap()
                }
            }
        }
    }


    var mapList: MutableList<String> = ArrayList()
    /**
     * Each call only appends, in a fixed order, and the dialog lists the entries in that order.
     * Apps that are not installed are left out.
     */
    fun getNaviApps() {
        if (isInstallPackage(PN_GAODE_MAP)) {
            mapList.add("高德地图")
        }
        if (isInstallPackage(PN_BAIDU_MAP)) {
            mapList.add("百度地图")
        }
        if (isInstallPackage(PN_TENCENT_MAP)) {
            mapList.add("腾讯地图")
        }
    }

    //    高德地图包名 packagename="com.autonavi.minimap"
//
//    百度地图包名 packagename="com.baidu.BaiduMap"
//
//    腾讯地图包名 packageName="com.tencent.map"
    private val PN_GAODE_MAP = "com.autonavi.minimap"
    private val PN_BAIDU_MAP = "com.baidu.BaiduMap"
    private val PN_TENCENT_MAP = "com.tencent.map"

    /**
     * getPackageInfo throws when the package is not installed, and any exception is mapped to
     * false.
     */
    fun isInstallPackage(pkgName: String): Boolean {
        if (TextUtils.isEmpty(pkgName)) {
            return false
        }
        return try {
            packageManager.getPackageInfo(pkgName, 0)
            true
        } catch (e: Exception) {
            false
        }
    }


    /**
     * A bottom-sheet list dialog that hands the chosen index and text to action. Binding it to
     * this lifecycle owner ties the dialog to the activity's lifecycle.
     */
    private fun naviDialog(items: List<String>, action: (MaterialDialog, Int, CharSequence) -> Unit) {
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
        dialog.title(text = "请选择")
        dialog.listItems(
            items = items,
            selection = action
        )
        dialog.lifecycleOwner(this)
        dialog.show()
    }


    /**
     * 打开高德地图
     */
    fun openGaoDeNavi() {

        // Start parameters are appended only when currLat is non-zero. For example, with currLat
        // 0.0 and the alarm at 31.2, 121.5, the URI starts with sourceApplication and is followed
        // directly by &dlat=31.2&dlon=121.5, then dname, dev=0 and t=0.
        val stringBuilder = StringBuilder()
        stringBuilder.append("amapuri://route/plan?sourceApplication=maxuslife")
        if (currLat != 0.0) {
            stringBuilder.append("&sname=")
                .append(currAddr)
                .append("&slat=")
                .append(currLat)
                .append("&slon=")
                .append(currLng)
        }
        stringBuilder.append("&dlat=")
            .append(alarmLat)
            .append("&dlon=")
            .append(alarmLng)
            .append("&dname=")
            .append(alarmAddr)
            .append("&dev=0")
            .append("&t=0")
        val uri = Uri.parse(stringBuilder.toString())
        val intent = Intent(Intent.ACTION_VIEW)
        // setPackage limits the VIEW intent to that one app instead of offering a chooser.
        intent.setPackage(PN_GAODE_MAP)
        intent.data = uri
        this.startActivity(intent)
    }

    /**
     * 打开百度地图
     */
    fun openBaiDuNavi() {
        var sLat = currLat
        var sLng = currLng


        // Baidu expects BD-09 coordinates, so both the destination and the optional origin go
        // through gaoDeToBaidu. For each pair, index 0 is latitude and index 1 is longitude.
        val doubleArray = gaoDeToBaidu(alarmLat, alarmLng)

        val eLat = doubleArray[0]
        val eLng = doubleArray[1]

        val stringBuilder = StringBuilder()
        stringBuilder.append("baidumap://map/direction?")
            .append("mode=driving&")
        // The origin is added only when a current location is known. Otherwise Baidu receives only
        // the destination.
        if (sLat != 0.0) {
            val sDoubleArray = gaoDeToBaidu(sLat, sLng)

            sLat = sDoubleArray[0]
            sLng = sDoubleArray[1]
            stringBuilder.append("origin=latlng:")
                .append(sLat).append(",").append(sLng).append("|name:").append(currAddr)
        }
        stringBuilder.append("&destination=latlng:")
            .append(eLat).append(",").append(eLng).append("|name:").append(alarmAddr);


        val uri = Uri.parse(stringBuilder.toString())

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setPackage(PN_BAIDU_MAP)
        intent.data = uri
        this.startActivity(intent)

    }


    /**
     * 调起腾讯地图
     */
    fun openTencentMap() {
        val stringBuilder = StringBuilder()
        // Here the coordinates are passed as stored, with no conversion. fromcoord is appended
        // only for a known current location, and the order is lat,lng as in tocoord.
        stringBuilder.append("qqmap://map/routeplan?type=drive&policy=0&referer=jd")
        if (currLat != 0.0) {
            Toast.makeText(this, currLng.toString(), Toast.LENGTH_LONG).show()
            stringBuilder
                .append("&fromcoord=")
                .append(currLat)
                .append(",")
                .append(currLng)
        }
        stringBuilder.append("&to=")
            .append(alarmAddr)
            .append("&tocoord=")
            .append(alarmLat)
            .append(",")
            .append(alarmLng)

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setPackage(PN_TENCENT_MAP)
        val uri = Uri.parse(stringBuilder.toString())
        intent.data = uri

        startActivity(intent)
    }

    /**
     * 将高德经纬度转换为百度经纬度
     */
    fun gaoDeToBaidu(gg_lat: Double, gg_lon: Double): DoubleArray {
        var bd_lat: Double
        var bd_lon: Double
        // Standard GCJ-02 to BD-09 shift. The point is treated as polar coordinates (z, theta)
        // with x as longitude and y as latitude. It is nudged by at most 0.00002 in radius and
        // 0.000003 rad in angle, and fixed offsets of 0.0065 (longitude) and 0.006 (latitude) are
        // then added. For instance, apart from those tiny nudges, (lat 31.2, lng 121.5) becomes
        // about (31.206, 121.5065).
        val x_pi = Math.PI * 3000.0 / 180.0
        val x = gg_lon
        val y = gg_lat
        val z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi)
        val theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi)
        bd_lon = z * Math.cos(theta) + 0.0065
        bd_lat = z * Math.sin(theta) + 0.006
        // The result is returned as latitude first, then longitude, which is the reverse of the
        // x/y order used in the calculation.
        return doubleArrayOf(bd_lat, bd_lon)

    }

}
