/*
 * Shows one wearer's day on a map together with their profile, device status and guard addresses,
 * with a swipeable info panel. initData reads the intent extras, starts the admin check and loads
 * today's trail, while onResume reloads the person, device and guard addresses every time the
 * screen returns. The head marker depends on two coroutines on the main thread. getPerson produces
 * headBitmap and getTrail produces lastLatLng, and whichever finishes second calls drawHeader.
 * MapView lifecycle events are forwarded by hand from the activity callbacks, and reverse
 * geocoding replies come back through the OnGeocodeSearchListener methods.
 */
package com.gy.jidian.ui.activity.v2

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.bean.Device
import com.gy.jidian.bean.UserWearerGuard
import com.gy.jidian.engine.GlideEngine
import com.gy.jidian.http.Result
import com.gy.jidian.http.bean.SimpTask
import com.gy.jidian.http.bean.TaskBean
import com.gy.jidian.http.bean.v2.WearerInfo
import com.gy.jidian.http.repository.AddressRepository
import com.gy.jidian.http.repository.DeviceRepository
import com.gy.jidian.http.repository.LocationRepository
import com.gy.jidian.http.repository.WearerRepository
import com.gy.jidian.http.repository.v2.FamilyRepository
import com.gy.jidian.http.serverUrl
import com.gy.jidian.ui.activity.AddressManagerActivity
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.ui.adapter.PersionInfoAddrAdapter
import com.gy.jidian.util.LogUtil
import com.gy.jidian.util.Utils
import com.gy.jidian.util.fixBitmap2
import com.gy.jidian.util.returnBitMap
import com.gy.jidian.util.v2.ToastUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WearerDetailActivity : BaseActivity(), GeocodeSearch.OnGeocodeSearchListener {
    lateinit var geocoderSearch: GeocodeSearch
    /**
     * Set by getAdmin only when the admin lookup succeeds and matches the logged-in user. It is
     * passed on to WearerInfoActivity and decides whether the edit_person button is visible.
     */
    var isAdmin: Boolean = false
    var aMap: AMap? = null
    /**
     * Final point of today's last trail segment. drawHeader needs it together with headBitmap, and
     * it stays null while there is no trail.
     */
    var lastLatLng: LatLng? = null
    var oldPolylines: MutableList<Polyline>? = null
    var adapter: PersionInfoAddrAdapter? = null
    var repository: LocationRepository = LocationRepository()

    var addrRepository: AddressRepository = AddressRepository()
    var wearerRepository: WearerRepository = WearerRepository()
    var familyRepository: FamilyRepository = FamilyRepository()
    var deviceRepository: DeviceRepository = DeviceRepository()
    private val addressList = ArrayList<UserWearerGuard>()
    /**
     * Comes from the "state" extra (default 0). A value of 0 picks the blue frame and the normal
     * default head, and any other value picks the red frame and the fall head.
     */
    var currState = 0
    var wearerId = ""
    var familyId = ""

    var trailList: MutableList<TaskBean> = ArrayList()
    /**
     * Epoch milliseconds of today's midnight, built from the current date with a 00:00:00 time of
     * day. It is evaluated once, when the activity is constructed.
     */
    private var todayTime: Long = Utils.getTimeFromFmt("${Utils.getDate(System.currentTimeMillis())} 00:00:00")

    var wearerInfo: WearerInfo? = null
    var device: Device? = null
    /**
     * Full avatar URL, made by getPerson from the server base plus the wearer's avatar path.
     */
    var headUrl = ""
    /**
     * Framed avatar used as the map marker icon. It stays null until getPerson's image job
     * succeeds.
     */
    var headBitmap: Bitmap? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_wearer_detail;
    }

    override fun initView() {
        aMap = findViewById<MapView>(R.id.map_view).map
        currState = intent.getIntExtra("state", 0)
        adapter =
            PersionInfoAddrAdapter(
                this,
                addressList
            )
        val addrManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.addr_rv).setLayoutManager(addrManager)
        findViewById<RecyclerView>(R.id.addr_rv).setAdapter(adapter)
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.edit_addr).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.edit_person).setOnClickListener(this)
        setAmi()
        // Lets a vertical drag on the info panel hide or show it.
        findViewById<LinearLayout>(R.id.main_info).setOnTouchListener { v, event ->
            if (event.getY() < v.getY()) {
                return@setOnTouchListener when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        mStartY = event.y//获取手指按下时y轴的坐标
                        true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        mEndY = event.y//获取手指移动时y轴的坐标
                        // The threshold is 100 px. For example, a press at y=200 followed by a
                        // move to y=320 gives 120, which slides the panel out if it is fully shown
                        // (infoShow 1). A move to y=80 gives -120, which slides it back in if it
                        // is hidden (-1).
                        if (mEndY - mStartY > 100) {
                            if (infoShow == 1)
                                setOutAnimation()
                        } else if (mEndY - mStartY < -100) {
                            if (infoShow == -1)
                                setInAnimation()
                        }
                        true
                    }
                    else -> true
                }
            } else
                return@setOnTouchListener false;
        }
    }

    var mStartY: Float = 0f
    var mEndY: Float = 0f
    /**
     * Panel state: 1 shown, -1 hidden, 0 while an animation runs. State 0 blocks the swipe handler
     * so one drag cannot start a second animation.
     */
    var infoShow = 1

    override fun onListener() {
    }

    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.title_back -> {
                finish()
            }
            R.id.edit_addr -> {
                val intent: Intent
                // The button text set in getGaurd matches this choice. With no addresses it reads
                // "add" and opens the add screen, otherwise it opens the address manager.
                if (addressList.size > 0) {
                    intent = Intent(this, AddressManagerActivity().javaClass)
                } else {
                    intent = Intent(this, GuardAddressAddActivity().javaClass)
                }
                intent.putExtra("wearerId", wearerId)
                startActivity(intent)
            }
            R.id.edit_person -> {
                val intent = Intent(this, WearerInfoActivity().javaClass)
                intent.putExtra("wearerId", wearerId)
                intent.putExtra("isAdmin", isAdmin)
                startActivity(intent)
            }
        }
    }

    /**
     * Returns the server's trail segments for today. Both a failed request and a success with null
     * data yield an empty list, so callers only check size.
     */
    suspend fun getTrailDataForServer(): List<TaskBean> {
        val result = repository.getToadyLocation(wearerId)
        if (result is Result.Success) {
            return result.data ?: emptyList()
        }
        return emptyList()
    }


    /**
     * The geocoder listener must be registered before getTrail, because initTrailData starts a
     * reverse lookup whose reply arrives in onRegeocodeSearched.
     */
    override fun initData() {
        geocoderSearch = GeocodeSearch(this)
        geocoderSearch.setOnGeocodeSearchListener(this)
        // Because toString is applied, a missing extra becomes the text "null" rather than a
        // Kotlin null.
        wearerId = intent.getStringExtra("wearerId").toString()
        familyId = intent.getStringExtra("familyId").toString()
        getAdmin()
        getData()
        getTrail()
    }

    /**
     * Runs on every onResume, so edits made in WearerInfoActivity appear on return. A failed load
     * leaves wearerInfo null and skips all view updates.
     */
    fun getPerson() {
        lifecycleScope.launch(Dispatchers.Main) {
            showDialog()
            val result = withContext(Dispatchers.IO) {
                wearerId?.let { wearerRepository.getWearer(it) }
            }
            dismissDialog()
            wearerInfo = if (result is Result.Success) {
                result.data
            } else {
                null
            }
            wearerInfo?.let { info ->
                getDevice(info.deviceId)
                findViewById<TextView>(R.id.wearer_detail_name).setText(info.name)
                findViewById<TextView>(R.id.wearer_detail_phone).setText(info.phone)
                val avatar = info.avatar
                // Without an avatar the device panel is shown and the coroutine ends. headBitmap
                // keeps any earlier value, so no new marker is drawn.
                if (avatar == null) {
                    findViewById<LinearLayout>(R.id.device_info).visibility = View.VISIBLE
                    return@launch
                } else {
                    val engine = GlideEngine.createGlideEngine()
                    engine.loadHead(findViewById<ImageView>(R.id.wearer_detail_avater), avatar)
                }
                headUrl = serverUrl("http://203.0.113.10:8087") + avatar
                // Downloads and frames the avatar off the main thread, and await below resumes on
                // Main before touching the map. A failed download makes the job return null, so no
                // marker is drawn.
                val job = lifecycleScope.async(Dispatchers.IO) {
                    var bitmap: Bitmap? = null
                    if (headUrl != "") {
                        bitmap = headUrl.let {
                            val urlBitmap = returnBitMap(it)
                            if (urlBitmap == null)
                                return@async null
                            else {
                                // fixBitmap2 combines the downloaded image with a frame resource
                                // chosen by currState.
                                if (currState == 0) {
                                    fixBitmap2(urlBitmap, R.mipmap.head_blue, this@WearerDetailActivity)
                                } else {
                                    fixBitmap2(urlBitmap, R.mipmap.head_red, this@WearerDetailActivity)
                                }
                            }
                        }
                    } else {
                        // Fallback heads from resources, used when headUrl is empty.
                        bitmap = if (currState == 0) {
                            BitmapFactory.decodeResource(
                                resources,
                                R.mipmap.nomal_head
                            )
                        } else {
                            BitmapFactory.decodeResource(
                                resources,
                                R.mipmap.fall_head
                            )
                        }
                    }
                    bitmap
                }
                // If lastLatLng is still null here, getTrail draws the marker later with this
                // stored bitmap.
                val bitmap = job.await()
                headBitmap = bitmap
                // The marker needs both the bitmap and a position. If getTrail has not set
                // lastLatLng yet, getTrail draws it once the position is known.
                if (bitmap != null && lastLatLng != null) {
                    drawHeader(bitmap, lastLatLng!!)
                }
                findViewById<LinearLayout>(R.id.device_info).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Called from getPerson with the wearer's deviceId. It fills the battery and online views and
     * keeps the result in device.
     */
    fun getDevice(deviceId: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            showDialog()
            val result = withContext(Dispatchers.IO) {
                deviceRepository.deviceInfo(deviceId)
            }
            dismissDialog()
            device = if (result is Result.Success) {
                result.data
            } else {
                null
            }
            device?.let {
                if (it.currBattery != null) {
                    val battery = it.currBattery?.toInt()
                    // Picks the first band that fits, upper bounds inclusive. For example, 45
                    // skips the 10 and 30 bands and gets bt_50, 90 gets bt_90 and 91 gets bt_100.
                    if (battery!! <= 10) {
                        findViewById<ImageView>(R.id.wearer_battey_icon).setBackgroundResource(R.mipmap.bt_10)
                    } else if (battery!! <= 30) {
                        findViewById<ImageView>(R.id.wearer_battey_icon).setBackgroundResource(R.mipmap.bt_30)
                    } else if (battery!! <= 50) {
                        findViewById<ImageView>(R.id.wearer_battey_icon).setBackgroundResource(R.mipmap.bt_50)
                    } else if (battery!! <= 70) {
                        findViewById<ImageView>(R.id.wearer_battey_icon).setBackgroundResource(R.mipmap.bt_70)
                    } else if (battery!! <= 90) {
                        findViewById<ImageView>(R.id.wearer_battey_icon).setBackgroundResource(R.mipmap.bt_90)
                    } else {
                        findViewById<ImageView>(R.id.wearer_battey_icon).setBackgroundResource(R.mipmap.bt_100)
                    }
                    // Produces text such as " 45%  <charge string> ]". The unknown-battery case
                    // keeps the same trailing bracket.
                    findViewById<TextView>(R.id.wearer_battey).setText(" ${it.currBattery}%  ${resources.getString(R.string.charge)} ]")
                } else {
                    findViewById<TextView>(R.id.wearer_battey).setText(" ${resources.getString(R.string.no_info)} ]")
                }
                findViewById<TextView>(R.id.device_name).setText(it.name)
                // Only 0 counts as offline. Any other value shows the online icon and text.
                if (it.isOnline != 0) {
                    if (it.isOnline == 1) {
                        findViewById<ImageView>(R.id.is_online_icon).setBackgroundResource(R.drawable.icon_online)
                        findViewById<TextView>(R.id.wearer_is_online).setText(resources.getString(R.string.online))
                    } else {
                        findViewById<ImageView>(R.id.is_online_icon).setBackgroundResource(R.drawable.icon_online)
                        findViewById<TextView>(R.id.wearer_is_online).setText(resources.getString(R.string.online))
                    }
                } else {
                    findViewById<ImageView>(R.id.is_online_icon).setBackgroundResource(R.drawable.icon_offline)
                    findViewById<TextView>(R.id.wearer_is_online).setText(resources.getString(R.string.offline))
                }
            }
        }
    }

    /**
     * Maps each drawn polyline's id to the trail segment it was built from. It is rebuilt on every
     * drawTrail call.
     */
    var polyLinesInfo = mutableMapOf<String, SimpTask>()

    /**
     * Called once from initData. It fills trailList, draws it, frames the camera and fixes
     * lastLatLng.
     */
    fun getTrail() {
        lifecycleScope.launch(Dispatchers.Main) {
            initTrailData()
            if (trailList.size > 0) {
                drawTrail(
                    trailList,
                    resources.getColor(R.color.polyline_color_1)
                )
                // Fits every point of every segment on screen, with 120 px padding around the
                // bounds.
                aMap?.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(getHeaderBounds(trailList), 120)
                )
                // The marker goes at the final point of the final segment. If that segment has no
                // points, lastLatLng is left unchanged.
                if (trailList.last().latlngs.isNotEmpty()) {
                    lastLatLng = LatLng(trailList.last().latlngs.last().latitude, trailList.last().latlngs.last().longitude)
                    // This covers the case where getPerson finished first. If headBitmap is still
                    // null, getPerson draws the marker once its bitmap is ready.
                    headBitmap?.let { drawHeader(it, lastLatLng!!) }
                }
            } else {
                // Without a trail the address line shows the "no track today" text instead of a
                // geocoded address.
                withContext(Dispatchers.Main) {
                    findViewById<TextView>(R.id.wearer_detail_address).setText(resources.getString(R.string.today_no_track))
                }
                lastLatLng?.let { aMap?.animateCamera(CameraUpdateFactory.newLatLng(it)) }
            }
        }
    }

    /**
     * The list, adapter and circles are cleared synchronously so stale guards disappear while the
     * reload runs. This also runs on every onResume, which picks up changes made in the address
     * screens.
     */
    fun getGaurd() {
        addressList.clear()
        adapter?.notifyDataSetChanged()
        clearGaurdInMap()
        lifecycleScope.launch(Dispatchers.Main) {
            addressList.clear()
            addressList.addAll(query())
            // An empty result switches to the empty-state view and labels the button "add". A
            // non-empty result shows the list, labels the button "edit" and redraws the circles.
            if (addressList.size == 0) {
                findViewById<RecyclerView>(R.id.addr_rv).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.nodata).visibility = View.VISIBLE
                findViewById<TextView>(R.id.edit_text).setText(resources.getString(R.string.add) + "  ")
            } else {
                findViewById<RecyclerView>(R.id.addr_rv).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.nodata).visibility = View.GONE
                adapter!!.notifyDataSetChanged()
                findViewById<TextView>(R.id.edit_text).setText(resources.getString(R.string.edit) + "  ")
                drawGuard()
            }
        }
    }

    /**
     * Rebuilds all guard circles from addressList. Only entries with isEnable equal to 1 get a
     * circle, with radius guardRangen in meters around guardLat/guardLng.
     */
    fun drawGuard() {
        clearGaurdInMap()
        for (address in addressList) {
            if (address.isEnable == 1) {
                val latlng = LatLng(address.guardLat, address.guardLng)
                val rangen = address.guardRangen
                val circle = aMap!!.addCircle(
                    CircleOptions()
                        .center(latlng)
                        .radius(rangen.toDouble())
                        .fillColor(resources.getColor(R.color.colorPrimary_t))
                        .strokeColor(resources.getColor(R.color.colorPrimary_t2))
                        .strokeWidth(5f)
                )
                drawAddrs.add(circle)
            }
        }
    }

    /**
     * Removes every circle tracked in drawAddrs, so drawGuard never stacks duplicates.
     */
    fun clearGaurdInMap() {
        for (drawAddr in drawAddrs) {
            drawAddr.remove()
        }
        drawAddrs.clear()
    }

    var drawAddrs = mutableListOf<Circle>()
    /**
     * The caller's index must still point at the same entry in addressList. The local flag changes
     * only after the server confirms, and a failure shows a toast and leaves the list and map as
     * they were.
     */
    fun updateGuardUse(index: Int, id: String, isEnable: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            val result = update(id, isEnable.toString())
            if (result) {
                addressList[index].setIsEnable(isEnable)
                adapter!!.notifyDataSetChanged()
                drawGuard()
            } else {
                ToastUtil.makeText(this@WearerDetailActivity, resources.getString(R.string.update_fail), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shows the progress dialog while loading. A failed request yields an empty list.
     */
    suspend fun query(): List<UserWearerGuard> {
        showDialog()
        val result = withContext(Dispatchers.IO) {
            addrRepository.getAddressList(wearerId!!)
        }
        dismissDialog()
        return if (result is Result.Success) {
            result.data!!
        } else emptyList()
    }


    /**
     * Returns the server's boolean on success and false on any failure.
     */
    suspend fun update(id: String, isUse: String): Boolean {
        showDialog()
        val result = withContext(Dispatchers.IO) {
            addrRepository.updateGuardAddressUse(id, isUse)
        }
        dismissDialog()
        return if (result is Result.Success) {
            result.data!!
        } else false

    }

    /**
     * Replaces trailList with today's data. When the last segment has points, an asynchronous
     * reverse lookup starts for the final point, using a 10 m radius and AMap coordinates.
     */
    suspend fun initTrailData() {
        val data = getTrailDataForServer()
        trailList.clear()
        trailList.addAll(data)
        if (trailList.isNotEmpty()) {
            if (trailList.size > 0 && trailList.last().latlngs.isNotEmpty()) {
                val regeocodeQuery = RegeocodeQuery(LatLonPoint(trailList.last().latlngs.last().latitude, trailList.last().latlngs.last().longitude), 10f, GeocodeSearch.AMAP)
                geocoderSearch.getFromLocationAsyn(regeocodeQuery)
            }
        }
    }

    /**
     * Identifies the wearer's marker by its object being wearerId. Markers with that tag are
     * removed before a new one is added, which avoids stacking heads when both getPerson and
     * getTrail draw.
     */
    fun drawHeader(head: Bitmap, latlng: LatLng): Marker {
        for (marker in aMap!!.mapScreenMarkers) {
            if (marker.`object` == wearerId) {
                marker.remove()
            }
        }
        val marker = aMap!!.addMarker(
            MarkerOptions().position(latlng)
                .icon(
                    BitmapDescriptorFactory.fromBitmap(head)
                )
        )
        marker.`object` = wearerId
        return marker
    }

    /**
     * Removes earlier lines tracked in oldPolylines, then adds one 10 px polyline per segment in
     * the given color and records each one in polyLinesInfo.
     */
    fun drawTrail(tracksList: List<TaskBean>, color: Int) {
        oldPolylines?.let {
            for (line in it) {
                line.remove()
            }
        }
        polyLinesInfo.clear()
        for (info in tracksList) {
            val polyOptions = PolylineOptions().addAll(info.latlngs).width(10f).color(
                color
            )
            val polyline = aMap!!.addPolyline(polyOptions)
            polyline.id?.let { polyLinesInfo.put(it, info) }
            oldPolylines?.add(polyline)
        }
    }

    /**
     * Accumulates every point into one builder, so the bounds span all segments.
     */
    private fun getHeaderBounds(headerPointList: List<TaskBean>): LatLngBounds {
        val boundsBuilder: LatLngBounds.Builder = LatLngBounds.builder()

        for (segment in headerPointList) {
            for (i in segment.latlngs!!.indices) {
                boundsBuilder.include(segment.latlngs[i])
            }
        }

        return boundsBuilder.build()
    }


    /**
     * MapView requires its lifecycle to be forwarded. Here that is onCreate with the saved state,
     * and the following overrides do the same for resume, pause, save and destroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<MapView>(R.id.map_view).onCreate(savedInstanceState)// 此方法必须重写
    }

    override fun onDestroy() {
        super.onDestroy()
        if (findViewById<MapView>(R.id.map_view) != null) {

            // Clearing aMap first means coroutines that finish later skip their aMap?. calls.
            aMap = null
            findViewById<MapView>(R.id.map_view).onDestroy()
        }
    }

    /**
     * The person and guard reloads go here rather than in initData, so they refresh after
     * returning from the edit screens.
     */
    override fun onResume() {
        super.onResume()
        getPerson()
        getGaurd()
        findViewById<MapView>(R.id.map_view).onResume() // 此方法必须重写
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map_view).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.map_view).onSaveInstanceState(outState)
    }

    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {

    }

    /**
     * Only a success code updates the address line. Any other code leaves the previous text in
     * place.
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            findViewById<TextView>(R.id.wearer_detail_address).setText(result!!.regeocodeAddress.formatAddress)
        }
    }

    /**
     * Compares the family admin's id with the logged-in user's id. A failed request leaves isAdmin
     * and the button's visibility unchanged.
     */
    fun getAdmin() {
        LogUtil.e("familyId", familyId)
        lifecycleScope.launch(Dispatchers.Main) {
            showDialog()
            val result = withContext(Dispatchers.IO) {
                if (familyId == null) {
                    null
                } else {
                    familyId?.let { familyRepository.getAdminUser(it) }
                }
            }
            dismissDialog()
            if (result is Result.Success) {
                isAdmin = result.data == App.user!!.id
                if (isAdmin) {
                    findViewById<RelativeLayout>(R.id.edit_person).visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.edit_person).visibility = View.GONE
                }
            }
        }
    }

    fun getData() {
    }

    /**
     * Slides the panel back to translationY 0 over 200 ms. On the end callback it marks the panel
     * shown, swaps the arrow icon and restarts the hint animation via setAmi.
     */
    fun setInAnimation() {
        findViewById<LinearLayout>(R.id.gone_info).visibility = View.VISIBLE
        infoShow = 0
        LogUtil.e("setInAnimation")
        val currentY: Float = findViewById<LinearLayout>(R.id.main_info).translationY
        LogUtil.e("setInAnimation${currentY}")
        val animator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.main_info), "translationY", currentY, 0f)
        animator.duration = 200
        animator.start()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                infoShow = 1
                val engine = GlideEngine.createGlideEngine()
                engine.loadImage(findViewById<ImageView>(R.id.info_show), R.mipmap.icon_info_down)
                setAmi()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })


    }

    /**
     * Slides the panel down by the height of gone_info over 200 ms. On the end callback it marks
     * the panel hidden (-1) and shows the up arrow.
     */
    fun setOutAnimation() {
        infoShow = 0
        val currentY: Float = findViewById<LinearLayout>(R.id.main_info).translationY
        val animator = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.main_info),
            "translationY",
            currentY,
            findViewById<LinearLayout>(R.id.gone_info).height.toFloat()
        )
        animator.duration = 200
        animator.start()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                infoShow = -1
                val engine = GlideEngine.createGlideEngine()
                engine.loadImage(findViewById<ImageView>(R.id.info_show), R.mipmap.icon_info_up)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
    }

    /**
     * Plays the "hide" hint on the arrow while the panel is shown and the "show" hint while it is
     * hidden. Nothing plays mid-animation (state 0).
     */
    fun setAmi() {
        when (infoShow) {
            1 -> {
                val shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.hide)
                findViewById<ImageView>(R.id.info_show).startAnimation(shakeAnimation) // 开动画
            }
            -1 -> {
                val shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.show)
                findViewById<ImageView>(R.id.info_show).startAnimation(shakeAnimation) // 开动画
            }
            else -> {
            }
        }
    }
}
