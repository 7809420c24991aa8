/*
 * Lets the user pick a place on an AMap map by dragging it or by choosing an autocomplete tip, and
 * lists nearby points of interest for the spot under the centre marker. The flow starts in
 * initView, which sets up the map and list and asks for location permission. A granted permission
 * starts a single location fix. onLocationChanged stores the city and coordinates, attaches the
 * search box listeners and moves the camera. Every time the camera stops, the list is cleared, a
 * POI search within 1000 m of the new centre is started, and the centre marker bounces. Tips and
 * camera stops share state through searchLatlonPoint, poiFrist and isInputKeySearch; a chosen tip
 * is shown as the first row after the next camera stop.
 */
package com.gy.jidian.ui.activity

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.TranslateAnimation
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.gy.jidian.R
import com.gy.jidian.pm.PermissionCallback
import com.gy.jidian.ui.adapter.AddrSearchListAdapter
import com.gy.jidian.util.LogUtil
import com.gy.jidian.util.v2.ToastUtil
import com.gy.jidian.view.PermissionDialog
import kotlin.math.sqrt

/**
 *  @Description: 地址搜索页面
 */
class MapSearchActivity:BaseActivity(), AMapLocationListener, PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener,Inputtips.InputtipsListener {
    /**
     * currLat and currLng stay 0.0 until a fix arrives with error code 0, and moveMap runs only
     * after such a fix, so the zero pair never moves the camera.
     */
    var currLat = 0.0
    var currLng = 0.0
    var aMap: AMap? = null
    /**
     * query holds the latest nearby search, remade on each camera stop; onPoiSearched ignores any
     * result whose query does not equal it.
     */
    var query: PoiSearch.Query? = null
    var poiSearch: PoiSearch? = null

    /**
     * poiList is the same instance handed to the adapter in initView, so rows change only by
     * mutating it and calling notifyDataSetChanged; each camera stop clears it and updateListview
     * appends to it.
     */
    var poiList: MutableList<PoiItem> = arrayListOf()
    /**
     * searchLatlonPoint is the centre for the next POI search; moveMap, searchPoi and each camera
     * stop set it, and the camera stop sets it last, to the camera target.
     */
    var searchLatlonPoint: LatLonPoint? = null
    var adapter: AddrSearchListAdapter? = null
    /**
     *  定位标记
     */
    var locationMarker: Marker? = null

    /**
     *  输入提示搜索第一个
     */
    var poiFrist: PoiItem? = null

    /**
     *  输入搜索poi列表
     */
    var poiItems: List<PoiItem> = mutableListOf()
    /**
     *  输入搜索关键
     */
    var searchKey: String = ""
    /**
     *  是否是输入搜索
     */
    var isInputKeySearch = false

    /**
     * city comes only from a successful fix and limits both the input tips and the POI search to
     * that city.
     */
    var city=""
    /**
     *   自动输出提示
     */
    var autoTips: MutableList<Tip> = arrayListOf()
    /**
     *  第一次输出提示
     */
    var isfirstinput = true
    /**
     *  输入地址信息
     */
    var inputSearchKey=""


    override fun getLayoutId(): Int {
        return R.layout.activity_map_search
    }

    override fun initData() {
    }

    /**
     *  初始化定位
     */
    fun initMapLocationClient(){


        // The client is set for high accuracy, a single fix and an address so that city is filled;
        // the result arrives in onLocationChanged.
        locationClient= AMapLocationClient(this);
        var  locationOption= AMapLocationClientOption()
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        locationOption.setOnceLocation(true)
        locationOption.setNeedAddress(true)
        //设置定位参数
        locationClient!!.setLocationOption(locationOption);

        locationClient!!.setLocationListener(this)
        locationClient!! .startLocation()//启动定位
    }

    var locationClient: AMapLocationClient? = null


    /**
     * initOther is called only from onLocationChanged, so without a location callback the search
     * box gets no listeners.
     */
    fun  initOther(){
        //设置自动搜索输入提示
        findViewById<AutoCompleteTextView>(R.id.search_text).onItemClickListener =
            AdapterView.OnItemClickListener { _, _, i, _ ->
                // i indexes the drop-down as the view's own filtering left it, so the tip is
                // found by the name shown there.
                val name = findViewById<AutoCompleteTextView>(R.id.search_text).adapter.getItem(i)
                // When several tips share the name, the first one wins; a name with no matching
                // tip does nothing.
                autoTips.firstOrNull { it.name == name }?.let { searchPoi(it) }
            }
        findViewById<AutoCompleteTextView>(R.id.search_text).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val newStr = s.toString().trim()
                // Text that trims to nothing sends no request; any other change starts a new async
                // tips request whose answer lands in onGetInputtips.
                if (newStr.isNotEmpty()) {
                    val inputquery = InputtipsQuery(newStr, city)
                    val inputTips = Inputtips(this@MapSearchActivity, inputquery)
                    inputquery.cityLimit = true
                    inputTips.setInputtipsListener(this@MapSearchActivity)
                    inputTips.requestInputtipsAsyn()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }


    override fun initView() {
        if (aMap == null)
            aMap = findViewById<MapView>(R.id.search_map).map
        findViewById<RecyclerView>(R.id.search_list).layoutManager=LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        adapter=AddrSearchListAdapter(this,poiList)
        findViewById<RecyclerView>(R.id.search_list).adapter=adapter
        aMap!!.setOnCameraChangeListener(this)
        // The marker is added once the map has loaded, at the screen pixel of the camera target.
        aMap!!.setOnMapLoadedListener{
            addMarkerInScreenCenter(null)
        }
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        var list= mutableListOf<String>()
        list.add(Manifest.permission.ACCESS_FINE_LOCATION)
        // Only the success callback leads anywhere, because getP's error is empty; if permission
        // is refused, the map keeps its default camera with no fix.
        PermissionDialog.openPermissionDialog(
            list,
            "本操作需要读取您的定位信息用于选取地图位置信息，因此需要您的定位权限",
            this,
            getP()
        )
    }
    fun getP(): PermissionCallback = object : PermissionCallback {
        override fun success() {
            initMapLocationClient()
        }

        override fun error() {
        }

    }

    override fun onListener() {
    }

    fun moveMap() {
        // After the camera moves to zoom 16, the camera stop that follows runs the nearby search
        // around the camera target.
        aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(currLat,currLng), 16f))
        searchLatlonPoint= LatLonPoint(currLat,currLng)
    }
    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.title_back -> {
                finish()
            }
        }
    }

    override fun onPoiSearched(poiResult: PoiResult?, resultCode: Int) {
        // The dialog is dismissed for every result code, so on failure or an empty result the list
        // keeps what onCameraChangeFinish left in it.
        dismissDialog()
        if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult?.query != null) {
                if (poiResult.query.equals(query)) {
                    poiItems = poiResult.pois
                    if (poiItems.size > 0) {
                        updateListview(poiItems)
                    }
                }
            }
        }
    }

    override fun onPoiItemSearched(poiItem: PoiItem?, resuCode: Int) {

    }
    private fun updateListview(poiItems: List<PoiItem>) {
        // Results are appended, not replaced, so a tip row put first by onCameraChangeFinish stays
        // at the top.
        this.poiList.addAll(poiItems)
        for ((index, poi) in poiItems.withIndex()) {
            LogUtil.e("poi", "$index${poi.provinceName}")
        }
        adapter!!.notifyDataSetChanged()
        dismissDialog()
    }

    private fun doSearchQuery() {
        query = PoiSearch.Query(searchKey, "", city)
        query!!.cityLimit = true
        // Only the first page of up to 20 results is requested, and no later page is fetched.
        query!!.pageSize = 20
        query!!.pageNum = 0

        searchLatlonPoint?.let {
            poiSearch = PoiSearch(this, query)
            poiSearch!!.setOnPoiSearchListener(this)
            // 设置搜索区域为以lp点为圆心，其周围1000米范围
            poiSearch!!.bound = PoiSearch.SearchBound(searchLatlonPoint, 1000, true)
            poiSearch!!.searchPOIAsyn()
        }
    }

    /**
     * 地图停止移动后执行
     *
     */
    override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
        showDialog()
        // Each stop starts the list anew; the flag is true only after searchPoi, which sets
        // poiFrist in the same call, so poiFrist is not null when it is added.
        poiList.clear()
        if(isInputKeySearch){
            poiList.add(poiFrist!!)
        }
        // Redrawn now, so a search that finds nothing leaves no rows from the last stop.
        adapter!!.notifyDataSetChanged()
        val target = cameraPosition!!.target
        val latitude = target.latitude
        val longitude = target.longitude
        searchLatlonPoint = LatLonPoint(latitude, longitude)
        doSearchQuery()
        startJumpAnimation()
        // Both are reset after the search, so a tip row appears only once; a later pan shows only
        // nearby results.
        searchKey=""
        isInputKeySearch=false
    }
    /**
     * 对marker标注点进行动画
     */
    private fun startJumpAnimation() {
        locationMarker?.let {
            val position = it.position
            val startPoint = aMap!!.projection.toScreenLocation(position)
            // The marker's pixel is lifted by 125 dp (at density 2.0, 250 px) and turned back into
            // a LatLng, which becomes the animation target above the marker.
            startPoint.y -= dip2px(this, 125f)
            val endPoint = aMap!!.projection.fromScreenLocation(startPoint)
            val animation = TranslateAnimation(endPoint)

            animation.setInterpolator { input ->
                // 模拟掉落的效果
                return@setInterpolator if (input <= 0.5f) {
                     (0.5f - 2 * (0.5 - input) * (0.5 - input)).toFloat()
                } else {
                    (0.5f - sqrt(((input - 0.5f) * (1.5f - input)).toDouble())).toFloat()
                }
            }
            animation.setDuration(600)
            locationMarker!!.setAnimation(animation)
            locationMarker!!.startAnimation()
        } ?: LogUtil.e("ama", "screenMarker is null")
    }

    /**
     * 输入提示结果回调
     */
    override fun onGetInputtips(list: MutableList<Tip>?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
            autoTips.clear()
            // autoTips is rebuilt on each response in the order received, so the names in tipList
            // line up with autoTips.
            for (result in list!!) {
                // Tips without a point are dropped because searchPoi needs result.point for the
                // camera and the PoiItem. The drop-down shows their names.
                if (result.getPoint() != null) {
                    autoTips.add(result)
                }
            }
            val tipList: MutableList<String> = ArrayList()
            for (tipResult in autoTips) {
                tipList.add(tipResult.name)
            }
            // A new adapter on each response replaces the whole drop-down content.
            val aAdapter = ArrayAdapter(applicationContext, R.layout.route_inputs, tipList)
            findViewById<AutoCompleteTextView>(R.id.search_text).setAdapter(aAdapter)
            aAdapter.notifyDataSetChanged()
            // Only the first successful response forces the drop-down open; later ones rely on the
            // view's own filtering.
            if (isfirstinput) {
                isfirstinput = false
                findViewById<AutoCompleteTextView>(R.id.search_text).showDropDown()
            }
        } else {
            // On a failure code a toast shows the code, and the previous tips and adapter stay in
            // place.
            ToastUtil.makeText(this, "erroCode $rCode", Toast.LENGTH_SHORT).show();
        }
    }
    private fun addMarkerInScreenCenter(locationLatLng: LatLng?) {
        val latLng = aMap!!.cameraPosition.target
        val screenPosition = aMap!!.projection.toScreenLocation(latLng)
        // The anchor centres the icon on its point; setPositionByPixels fixes the marker to that
        // screen pixel, so it stays at the centre while the map moves, and z-index 1 draws it
        // above other overlays.
        locationMarker = aMap!!.addMarker(
            MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.purple_pin))
        )
        locationMarker!!.setPositionByPixels(screenPosition.x, screenPosition.y)
        locationMarker!!.setZIndex(1f)

    }

    //dp 转 px
    private fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel: 125 dp at density 2.0 gives 250.5, so 250; at
        // 1.5 it gives 188.0, so 188.
        return (dpValue * scale + 0.5f).toInt()
    }


    /**
     * With once-location set this is expected to fire a single time. If amapLocation is null or
     * carries an error code, the previous city and coordinates are kept and the map stays.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if(null!=amapLocation && amapLocation.errorCode == 0){
            //定位成功回调信息，设置相关消息                        地址信息
            city=amapLocation.city
            currLat=amapLocation.latitude   //获取纬度
            currLng=amapLocation.longitude //获取经度
        }
        // initOther runs after every callback, a failed fix included, so the search box works with
        // whatever city was last stored.
        initOther()
        if (amapLocation?.errorCode == 0) moveMap()
    }
    private fun searchPoi(result: Tip){
        // The flag and poiFrist are read by the camera stop that the moveCamera below triggers.
        isInputKeySearch=true
        inputSearchKey=result.name
        this.searchLatlonPoint=result.point
        poiFrist= PoiItem("tip",    //相当于id
            searchLatlonPoint,//相当于坐标地址
            inputSearchKey,   //描述
            result.address)   //地址信息
        // The row shows the tip's district as its city name.
        poiFrist!!.cityName=result.district
        poiFrist!!.adName=""
        // The list scrolls to the top so that row 0, where the tip will appear, is visible.
        findViewById<RecyclerView>(R.id.search_list).smoothScrollToPosition(0)
        aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(searchLatlonPoint!!.latitude,
            searchLatlonPoint!!.longitude), 16f))
        hideSoftKey(findViewById<AutoCompleteTextView>(R.id.search_text))
    }
    fun hideSoftKey(v: View) {
        val inputMethodManager = this.getSystemService(
            Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED)
            // 隐藏软键盘
            inputMethodManager.hideSoftInputFromWindow( v.windowToken, 0)
    }

    override fun onCameraChange(cameraPosition: CameraPosition?) {
    }
    override fun onDestroy() {
        super.onDestroy()
        // locationClient is null if permission was never granted; otherwise the client is released
        // here.
        locationClient?.onDestroy()
        findViewById<MapView>(R.id.search_map).onDestroy()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.search_map).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.search_map).onPause()

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The AMap MapView needs each activity lifecycle step forwarded to it; this method and the
        // four overrides above pass on create, resume, pause, destroy and saved state.
        findViewById<MapView>(R.id.search_map).onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.search_map).onSaveInstanceState(outState)
    }
}
