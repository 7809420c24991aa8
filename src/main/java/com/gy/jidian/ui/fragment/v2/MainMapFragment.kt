/*
 * Shows every family wearer on an AMap map with a pager of wearer cards below it. A Timer asks
 * getData to reload the list every ten seconds. getData keeps the selected wearer on the first
 * card, rebuilds the pager, then calls drawMap, which adds or moves one marker per located wearer,
 * fetching avatar bitmaps one after another. Markers, cards and marker taps stay in step through
 * the bean id, which is stored in each marker's object. Guard-range circles and hand-off to
 * installed navigation apps are driven from outside, through the public methods.
 */
package com.gy.jidian.ui.fragment.v2

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.bean.UserWearerGuard
import com.gy.jidian.bean.v2.FamilyBean
import com.gy.jidian.http.Result
import com.gy.jidian.http.bean.GuardLatlng
import com.gy.jidian.http.repository.v2.FamilyRepository
import com.gy.jidian.http.serverUrl
import com.gy.jidian.ui.activity.v2.FamilyAddActivity
import com.gy.jidian.ui.adapter.MapAdapter
import com.gy.jidian.ui.adapter.v2.BannerAdapter
import com.gy.jidian.ui.fragment.BaseFragment
import com.gy.jidian.util.LogUtil
import com.gy.jidian.util.fixBitmap
import com.gy.jidian.util.fixBitmap2
import com.gy.jidian.util.returnBitMap
import com.gy.jidian.util.v2.ToastUtil
import com.zhpan.bannerview.BannerViewPager

import java.util.Timer
import java.util.TimerTask

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers itself as the map's marker-click listener in initView and as the geocode and camera
 * listener in initData.
 */
class MainMapFragment : BaseFragment(), AMap.OnMarkerClickListener,
    GeocodeSearch.OnGeocodeSearchListener,
    AMap.OnCameraChangeListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_map
    }

    /**
     * Runs before initData, which needs aMap, geocoderSearch's activity and a started banner; the
     * pager must exist before getData reads mViewPager.currentItem.
     */
    override fun initView() {
        aMap = requireView().findViewById<MapView>(R.id.map).map
        aMap?.let {
            it.uiSettings.isZoomControlsEnabled = false
            it.setOnMarkerClickListener(this)
        }
        requireView().findViewById<ImageButton>(R.id.move_map).setOnClickListener { }
        requireView().findViewById<View>(R.id.banner_add).setOnClickListener { startActivity(Intent(activity, FamilyAddActivity::class.java)) }
        requireView().findViewById<RecyclerView>(R.id.main_info).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // The adapter receives this fragment's dataList object itself; getData refills that same
        // object in place and then calls notifyDataSetChanged.
        mapAdapter = MapAdapter(
            activity, dataList, this@MainMapFragment
        )
        requireView().findViewById<RecyclerView>(R.id.main_info).adapter = mapAdapter
        initAvatars()
        getNaviApps()
        initBanner()
        // A missing wearerId extra gives null and missing coordinates give 0.0; when wearerId is
        // set, every drawMap selects that wearer's card and pans to these coordinates.
        wearerId = requireActivity().intent.getStringExtra("wearerId")
        lat = requireActivity().intent.getDoubleExtra("lat", 0.0)
        lng = requireActivity().intent.getDoubleExtra("lng", 0.0)
    }

    lateinit var geocoderSearch: GeocodeSearch
    var familyRepository = FamilyRepository()
    var dataList: MutableList<FamilyBean> = mutableListOf()

    /**
     * Cleared after the first drawMap; in this class it only gates a log line.
     */
    var isInit: Boolean = true

    /**
     * Uses aMap!!, so it must follow initView and come before onDestroyView clears aMap.
     */
    override fun initData() {
        geocoderSearch = GeocodeSearch(activity)
        geocoderSearch.setOnGeocodeSearchListener(this)
        aMap!!.setOnCameraChangeListener(this)
        startDataThread()
    }

    /**
     * True between onPause and onResume; while true, the pager's no-location toast is suppressed.
     */
    var isjumpout = false
    /**
     * Set to the bean of the card last selected whose estLatitude was non-null.
     */
    var currFamily: FamilyBean? = null

    var wearerId: String? = null
    var lat: Double = 0.0
    var lng: Double = 0.0
    /**
     * Card index before the refresh, used as the rotation count when the previously selected
     * wearer is no longer in the new list.
     */
    var currentLast: Int = 0

    fun getData() {
        // On the main thread, which alone touches dataList and the banner; the request itself
        // does not block it.
        lifecycleScope.launch(Dispatchers.Main) {
            var currData: FamilyBean? = null
            if (dataList.isNotEmpty()) {
                // currentItem indexes dataList directly, because the pager was created from this
                // same rotated list.
                currentLast = mViewPager.currentItem
                currData = dataList[mViewPager.currentItem]
            }

            // With no logged-in user the result is null, and any non-Success result leaves the
            // list, pager and markers as they were.
            val result = App.user?.let { familyRepository.familyList(it.id) }
            if (result !is Result.Success) {
                return@launch
            }
            withContext(Dispatchers.Main) {
                dataList.clear()
                dataList.addAll(result.data)
                mapAdapter!!.notifyDataSetChanged()
                if (dataList.size > 0) {
                    var currentPoint = 0
                    // Example: old list [A,B,C,D] with C on screen gives currentPoint 2, so the
                    // loop below turns the list into [C,D,A,B] and card 0 shows C.
                    if (currData != null) {
                        var findCurr = false
                        dataList.forEachIndexed { index, familyBean ->
                            if (currData.id == familyBean.id) {
                                currentPoint = index
                                findCurr = true
                            }
                        }
                        if (!findCurr) {
                            currentPoint = currentLast
                        }
                    }
                    // rotate the list so the previously selected wearer comes first
                    for (i in 0 until currentPoint) {
                        dataList.add(dataList[0])
                        dataList.removeAt(0)
                    }
                    mViewPager.create(dataList)
                    mViewPager.visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.banner_add).visibility = View.GONE
                } else {
                    mViewPager.visibility = View.GONE
                    requireView().findViewById<View>(R.id.banner_add).visibility = View.VISIBLE
                }
                // Suspends on each avatar download in turn, so markers appear one wearer at a
                // time.
                drawMap(dataList)
            }
        }

    }

    /**
     * Default marker icons built from the map_head image with a blue or red frame; drawMap uses
     * them with !! for beans without an avatar, so initAvatars must run first.
     */
    var nomalHeader: Bitmap? = null
    var fallHeader: Bitmap? = null
    fun initAvatars() {
        nomalHeader = fixBitmap(
            R.mipmap.map_head,
            R.mipmap.head_blue,
            requireActivity()
        )
        fallHeader = fixBitmap(
            R.mipmap.map_head,
            R.mipmap.head_red,
            requireActivity()
        )
    }

    var avatars: MutableMap<String, MutableMap<String, Bitmap>> = mutableMapOf()

    /**
     * Builds the bitmap on the IO dispatcher and awaits it, so the caller resumes only after this
     * wearer's marker is drawn. headType "n" gives the blue frame and any other value the red one.
     * An empty url uses a bundled head image instead. A failed download returns null, so no marker
     * is added and an existing one keeps its old icon and position.
     */
    suspend fun addAvatars(url: String, currLatlng: LatLng, userId: String, headType: String) {
        val head = lifecycleScope.async(Dispatchers.IO) {
            if (url != "") {
                val bitmap = returnBitMap(url)
                if (bitmap == null) {
                    return@async null
                } else {
                    if (headType == "n") {
                        return@async fixBitmap2(
                            bitmap,
                            R.mipmap.head_blue,
                            requireActivity()
                        )
                    } else {
                        return@async fixBitmap2(
                            bitmap,
                            R.mipmap.head_red,
                            requireActivity()
                        )
                    }
                }
            } else {
                if (headType == "n") {
                    return@async BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.nomal_head
                    )
                } else {
                    return@async BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.fall_head
                    )
                }
            }
        }
        val headBitmap = head.await()
        headBitmap?.let { drawMarker(it, currLatlng, userId) }
    }


    /**
     * One marker per wearer, found again through the bean id stored in Marker.object.
     */
    var markers: MutableList<Marker> = mutableListOf()
    var markerDraws: MutableList<Marker> = mutableListOf()

    /**
     * A bean whose latitude or longitude is 0.0 is treated as unlocated and gets no marker.
     */
    suspend fun drawMap(list: List<FamilyBean>) {
        if (list.size <= 0) {
            return
        }
        for (familyBean in list) {
            if (familyBean.estLatitude.toDouble() != 0.0) {
                if (familyBean.estLongitude.toDouble() != 0.0) {
                    val currLatLng = LatLng(
                        familyBean.estLatitude.toDouble(),
                        familyBean.estLongitude.toDouble()
                    )
                    if (familyBean.avatar != null) {
                        // Any non-null alarmType other than "0" (for example "2") selects the red
                        // framed variant; null or "0" selects blue.
                        if (familyBean.alarmType != null && familyBean.alarmType != "0") {
                            val avatar =
                                serverUrl("http://203.0.113.10:8087") + familyBean.avatar
                            addAvatars(avatar, currLatLng, familyBean.id, "f")
                        } else {
                            val avatar =
                                serverUrl("http://203.0.113.10:8087") + familyBean.avatar
                            addAvatars(avatar, currLatLng, familyBean.id, "n")
                        }
                    } else {
                        if (familyBean.alarmType != null && familyBean.alarmType != "0") {
                            drawMarker(fallHeader!!, currLatLng, familyBean.id)
                        } else {
                            drawMarker(nomalHeader!!, currLatLng, familyBean.id)
                        }
                    }
                }
            }

        }
        if (isInit) {
            LogUtil.e("isInit")
            isInit = false
        }

        if (wearerId != null) {
            changeBanner(wearerId!!)
            enlargeMarker(LatLng(lat, lng))
        }
    }

    /**
     * Fits the camera around every located wearer in dataList, skipping the same 0.0 coordinates
     * drawMap skips; 120 is the padding in pixels around the bounds.
     */
    fun moveMap() {
        val listData = mutableListOf<LatLng>()
        for (pointObject in dataList) {
            val px = pointObject.estLatitude.toDouble()
            val py = pointObject.estLongitude.toDouble()
            if (px == 0.0 || py == 0.0) {
                continue
            }
            val latLngPoint = LatLng(
                pointObject.estLatitude.toDouble(),
                pointObject.estLongitude.toDouble()
            )
            listData.add(latLngPoint)
        }
        val headerPointBounds: LatLngBounds = getHeaderBounds(listData)
        //移动地图比例
        aMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(headerPointBounds, 120))
        listData.clear()
    }

    /**
     * Puts latlng first and then the addresses, so the camera fits the wearer together with all
     * given points.
     */
    fun moveAddressMap(latlng: LatLng, addresses: List<LatLng>) {
        val listData = mutableListOf<LatLng>()
        listData.add(latlng)
        listData.addAll(addresses)
        val headerPointBounds: LatLngBounds = getHeaderBounds(listData)
        //移动地图比例
        aMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(headerPointBounds, 120))
        listData.clear()
    }

    /**
     * Updates in place when a marker with this userId already exists, so repeated polls move
     * markers rather than stacking duplicates. Otherwise it adds a new marker and records it in
     * markers. Example: the first poll for id 7 adds a marker; the next poll with new coordinates
     * sets that same marker's position and icon.
     */
    private fun drawMarker(
        bitmap: Bitmap,
        latlng: LatLng,
        userId: String,
    ): Marker {
        LogUtil.e(userId+":"+bitmap)
        markers.forEach {
            if (it.`object` == userId) {
                it.position = latlng
                it.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
                return it
            }
        }
        val markerOption = MarkerOptions()
            .position(latlng)
            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
        val marker =aMap!!.addMarker(markerOption)
        marker.`object` = userId
        markers.add(marker)
        return marker
    }

    private var timer: Timer? = null

    private fun startDataThread() {
        // The first load starts after 10 ms and repeats every 10 000 ms on the Timer's own thread,
        // until the view goes; a new view starts it again from initData.
        // That is why getData launches into lifecycleScope rather than touching views here.
        timer = Timer()
        timer!!.schedule(
            object : TimerTask() {
                override fun run() {
                    getData()
                }

            }, 10, 10000
        )
    }


    /**
     * The builder widens its box to take in each point, giving the smallest bounds that hold them
     * all.
     */
    private fun getHeaderBounds(headerPointList: List<LatLng>): LatLngBounds {
        val builder = LatLngBounds.builder()
        for (j in headerPointList.indices) {
            builder.include(headerPointList[j])
        }
        return builder.build()
    }

    /**
     * Pans to the point at the current zoom; a longitude of 0.0 means no location, so the camera
     * stays put.
     */
    fun enlargeMarker(latlng: LatLng) {
        if (latlng.longitude != 0.0) {
            aMap!!.animateCamera(CameraUpdateFactory.newLatLng(latlng))
        }
    }

    /**
     * Besides panning, it raises the wearer's marker above overlapping ones; ids are compared via
     * toString because Marker.object is untyped.
     */
    fun moveMarkerCenter(latlng: LatLng, id:String) {
        if (latlng.longitude != 0.0) {
            aMap!!.animateCamera(CameraUpdateFactory.newLatLng(latlng))
        }
        markers.forEach {
            if(it.`object`.toString() == id) {
                it.setToTop()
            }
        }
    }

    /**
     * Fetches on the IO dispatcher and redraws on the main thread. A failed fetch removes the
     * circles instead. Each guard's guardRangen becomes the circle radius, which AMap measures in
     * metres.
     */
    fun showGuardAddress(wearerId: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            val guards = getGuardAddress(wearerId)
            if (guards != null) {
                withContext(Dispatchers.Main) {
                    latlngs.clear()
                    guards.forEach {
                        val latlng = GuardLatlng(it.guardRangen.toDouble(), LatLng(it.guardLat, it.guardLng))
                        latlngs.add(latlng)
                    }
                    drawGaurdInMap(latlngs)
                }
            } else {
                clearGaurdInMap()
            }
        }
    }

    var latlngs: MutableList<GuardLatlng> = mutableListOf()
    var drawAddrs: MutableList<Circle> = mutableListOf()

    /**
     * Removes the previous circles first, so only the latest guard set is on the map; drawAddrs
     * keeps the handles that clearGaurdInMap needs.
     */
    fun drawGaurdInMap(latlngs: MutableList<GuardLatlng>) {
        clearGaurdInMap()
        for (latlngRadius in latlngs) {
            val circle = aMap!!.addCircle(
                CircleOptions()
                    .center(latlngRadius.latLng)
                    .radius(latlngRadius.radius)
                    .fillColor(resources.getColor(R.color.colorPrimary_t))
                    .strokeColor(resources.getColor(R.color.colorPrimary_t2))
                    .strokeWidth(15f)
            )
            drawAddrs.add(circle)
        }
    }

    fun clearGaurdInMap() {
        for (guardRangeCircle in drawAddrs) {
            guardRangeCircle.remove()
        }
        drawAddrs.clear()
    }

    /**
     * The no-location toast is shown only while this stays true.
     */
    var nolocTip = true

    /**
     * Maps the tapped marker back to its bean through the stored id, then selects that wearer's
     * card. Returning true tells AMap the click is handled, so its default marker behaviour does
     * not run.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        marker?.let {
            val wearerId = dataList.firstOrNull { it.id == marker.`object` }?.wearerId ?: ""
            LogUtil.e("0-markerclick")
            enlargeMarker(marker.position)
            changeBanner(wearerId)
        }
        return true
    }


    /**
     * Package names of three navigation apps; getNaviApps checks them and each open...Navi method
     * targets its intent at one of them.
     */
    private val PN_GAODE_MAP = "com.autonavi.minimap"
    private val PN_BAIDU_MAP = "com.baidu.BaiduMap"
    private val PN_TENCENT_MAP = "com.tencent.map"
    /**
     * Destination that all three navigation intents read.
     */
    var toLatLng: LatLng = LatLng(0.0, 0.0)
    var toAddress: String = ""

    /**
     * Needs a logged-in user, because App.user!! throws otherwise; any non-Success result becomes
     * null.
     */
    suspend fun getGuardAddress(wearerId: String): List<UserWearerGuard>? {
        val result = familyRepository.getEnableGuardAddresses(App.user!!.id, wearerId)
        if (result is Result.Success) {
            return result.data
        }
        return null
    }

    override fun onGeocodeSearched(p0: GeocodeResult?, p1: Int) {

    }


    override fun onCameraChange(p0: CameraPosition?) {

    }

    override fun onCameraChangeFinish(p0: CameraPosition?) {

    }

    override fun onRegeocodeSearched(p0: RegeocodeResult?, p1: Int) {

    }

    /**
     * aMap is cleared before the MapView is destroyed, while the view still exists; the polling
     * stops with it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        timer?.cancel()
        if (view?.findViewById<View>(R.id.map) != null) {
            aMap = null
            requireView().findViewById<MapView>(R.id.map).onDestroy()
        }
    }

    /**
     * AMap's MapView needs its host's lifecycle forwarded; the view check skips this when no view
     * exists.
     */
    override fun onResume() {
        super.onResume()
        this.isjumpout = false
        if (view?.findViewById<View>(R.id.map) != null) {
            requireView().findViewById<MapView>(R.id.map).onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        this.isjumpout = true
        if (view?.findViewById<View>(R.id.map) != null) {
            requireView().findViewById<MapView>(R.id.map).onPause()
        }

    }

    /**
     * Hands the map's state to the bundle so that onActivityCreated can give it back to
     * MapView.onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        requireView().findViewById<MapView>(R.id.map).onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<MapView>(R.id.map).onCreate(savedInstanceState)
    }

    var mapAdapter: MapAdapter? = null
    /**
     * Null after onDestroyView; the many aMap!! calls must not run after that point.
     */
    var aMap: AMap? = null
    lateinit var mViewPager: BannerViewPager<FamilyBean>

    /**
     * When the fragment has a view, the banner comes from it; the lifecycle observer is registered
     * only in the fallback branch.
     */
    fun initBanner() {
        mViewPager = view?.findViewById<BannerViewPager<FamilyBean>>(R.id.banner_view)
            ?: mViewPager.apply { registerLifecycleObserver(lifecycle) }
        setupBanner()
    }

    /**
     * Selects the first card whose wearerId matches, scrolling smoothly; with no match the current
     * card stays.
     */
    private fun changeBanner(wearerId: String) {
        for ((i, familyBean) in dataList.withIndex()) {
            if (familyBean.wearerId == wearerId) {
                LogUtil.e("index::$i")
                mViewPager.setCurrentItem(i, true)
                break
            }
        }
    }

    /**
     * The pager starts from the still-empty dataList with autoplay off; getData later calls create
     * again with real data.
     */
    private fun setupBanner() {
        mViewPager.setPageMargin(resources.getDimensionPixelOffset(R.dimen.corner))
            .setScrollDuration(800)
            .setAdapter(BannerAdapter(this))
            .setAutoPlay(false)
            .setRevealWidth(100, 100)
            .setPageStyle(8, 0.8f)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Unlocated wearers (either coordinate 0.0) get a toast, and only while the
                // fragment is visible, the tip is on and it is not paused. Located wearers pan the
                // map and raise their marker.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    if (dataList[position].estLatitude != null) {
                        currFamily = dataList[position]
                        if (dataList[position].estLatitude.toDouble() == 0.0 || dataList[position].estLongitude.toDouble() == 0.0) {
                            if (isVisible && nolocTip && !isjumpout) {
                                ToastUtil.show("该佩戴者暂未获取定位信息")
                            }
                        } else {
                            moveMarkerCenter(
                                LatLng(
                                    dataList[position].estLatitude.toDouble(),
                                    dataList[position].estLongitude.toDouble()
                                ), dataList[position].id
                            )
                        }
                    }
                }
            })
            .create(dataList)
    }


    fun changePage(index: Int) {
        mViewPager.setCurrentItem(index, true)
    }

    /**
     * Dispatches on the tapped label's text, so these cases must match the labels getNaviApps
     * adds, character for character.
     */
    fun opendialog() {
        this.naviDialog(mapList) { dialog, index, text ->
            when (text) {
                "高德地图" -> {
                    openGaoDeNavi()
                }
                "百度地图" -> {
                    openBaiDuNavi()
                }
                "腾讯地图" -> {
                    openTencentMap()
                }
            }
        }
    }

    var mapList: MutableList<String> = mutableListOf()

    /**
     * Adds one label per installed package in a fixed order, so the dialog offers only apps that
     * can receive the intent.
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


    /**
     * getPackageInfo throws when the package is not installed, and the catch turns that into
     * false.
     */
    fun isInstallPackage(pkgName: String): Boolean {
        if (TextUtils.isEmpty(pkgName)) {
            return false
        }
        return try {
            requireActivity().packageManager.getPackageInfo(pkgName, 0)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Shows the items as a bottom sheet; lifecycleOwner ties the dialog to this fragment so it is
     * dismissed when the fragment is destroyed.
     */
    private fun naviDialog(
        items: List<String>, listener: (dialog: MaterialDialog, index: Int, text: CharSequence) -> Unit
    ) {
        MaterialDialog(requireActivity(), BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            title(text = "请选择")
            listItems(items = items, selection = listener)
            lifecycleOwner(this@MainMapFragment)
        }
    }

    /**
     * Passes toLatLng unchanged as dlat and dlon, with toAddress as the destination name.
     */
    fun openGaoDeNavi() {
        val stringBuffer = ("amapuri://route/plan?"
                + "sourceApplication=maxuslife"
                + "&dlat=" + toLatLng.latitude //结束位置
                + "&dlon=" + toLatLng.longitude + "&dname=" + toAddress + "&dev=0&t=0")
        val intent = Intent("android.intent.action.VIEW")
        intent.setPackage(PN_GAODE_MAP)
        intent.data = Uri.parse(stringBuffer)
        startActivity(intent)
    }

    /**
     * This app takes converted coordinates, so toLatLng goes through gaoDeToBaidu first and the
     * result is passed as latitude,longitude.
     */
    fun openBaiDuNavi() {
        val array = gaoDeToBaidu(toLatLng.latitude, toLatLng.longitude)
        val stringBuffer = ("baidumap://map/direction?"
                + "mode=driving&"
                + "destination=latlng:" + array[0] + "," + array[1] + "|name:" + toAddress)

        val intent = Intent("android.intent.action.VIEW")
        intent.setPackage(PN_BAIDU_MAP)
        intent.data = Uri.parse(stringBuffer)
        startActivity(intent)
    }

    /**
     * Passes toLatLng unchanged as tocoord, in latitude,longitude order.
     */
    fun openTencentMap() {
        val stringBuffer = ("qqmap://map/routeplan?"
                + "type=drive&"
                + "policy=0&" + "referer=jd&"
                + "to=" + toAddress + "&tocoord=" + toLatLng.latitude + "," + toLatLng.longitude)

        val intent = Intent("android.intent.action.VIEW")
        intent.setPackage(PN_TENCENT_MAP)
        intent.data = Uri.parse(stringBuffer)
        startActivity(intent)
    }


    /**
     * Treats (longitude, latitude) as an (x, y) point. It perturbs the point's polar radius and
     * angle slightly, then adds 0.0065 to longitude and 0.006 to latitude. Example: (0, 0) gives z
     * = 0 and theta = 0.000003, so the result is [0.006, 0.0065]. The array is returned as [lat,
     * lon].
     */
    fun gaoDeToBaidu(gg_lat: Double, gg_lon: Double): DoubleArray {
        val x = gg_lon
        val y = gg_lat
        val z =
            sqrt(x * x + y * y) + 0.00002 * sin(y * Math.PI * 3000.0 / 180.0)
        val theta =
            atan2(y, x) + 0.000003 * cos(x * Math.PI * 3000.0 / 180.0)
        val bd_lon = z * cos(theta) + 0.0065
        val bd_lat = z * sin(theta) + 0.006
        return doubleArrayOf(bd_lat, bd_lon)
    }
}
