/*
 * Drives the guard-address screens (the detail list, add, edit, map search and the address
 * manager) through Robolectric and checks both what they show and what the server then holds, read
 * back through guards(). Each test starts from the user, device and wearer that WearerTest's setup
 * creates. Where a position matters, locatedAt fakes a GPS fix first. Results between screens are
 * passed on by hand with receiveResult, because Robolectric records a started activity rather than
 * launching it.
 */
package com.gy.jidian.wearer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.gy.jidian.R
import com.gy.jidian.ui.activity.AddressManagerActivity
import com.gy.jidian.ui.activity.MapSearchActivity
import com.gy.jidian.ui.activity.v2.GuardAddressAddActivity
import com.gy.jidian.ui.activity.v2.GuardAddressEditActivity
import com.gy.jidian.view.xrecyclerview.SwipeRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class GuardAddressTest : WearerTest() {

    /** The device's position, as Android's location service reports it. */
    private fun locatedAt(lat: Double, lng: Double) {
        val app = RuntimeEnvironment.getApplication()
        // Without this grant the location lookup meets a SecurityException and reports no fix, so
        // the grant has to come before the map search opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix becomes the GPS provider's last known location, which is the provider read first
        // when a position is asked for.
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
    }

    /**
     * Reads only attached child views, not adapter items, and skips rows that lack the given view,
     * such as a trailing add row.
     */
    private fun names(rv: RecyclerView, id: Int) = rows(rv).mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

    /** Hands the place picked in the map search back to the screen that asked for it. */
    private fun returnPick(from: Activity, search: MapSearchActivity, request: Intent) {
        // The search screen must already have set RESULT_OK; its result intent is then delivered
        // to the caller's onActivityResult under the same request.
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, shadowOf(search).resultIntent)
    }

    @Test
    fun addressPickedOnMapIsAddedAndListedWithItsCircle() {
        // The map search lists places near this fix; the first of them is expected to carry the
        // address 东长安街.
        locatedAt(39.9087, 116.3975)
        // The controller is kept so the detail can be paused and resumed later, which makes it
        // reload after the add.
        val controller = Robolectric.buildActivity(com.gy.jidian.ui.activity.v2.WearerDetailActivity::class.java,
            Intent().putExtra("familyId", wearerId).putExtra("wearerId", wearerId)).setup()
        val detail = controller.get()
        // The empty-state view shows once the detail has loaded and found no guard address.
        waitUntil { detail.findViewById<View>(R.id.nodata).visibility == View.VISIBLE }
        click(detail, R.id.edit_addr)
        // open builds the class it is given from the captured intent; it does not check which
        // activity that intent names.
        val add = open(GuardAddressAddActivity::class.java, shadowOf(detail).nextStartedActivity)
        add.findViewById<EditText>(R.id.address_name).setText("家")
        click(add, R.id.address_addr)
        // The captured request is the key that returnPick hands back to receiveResult.
        val request = shadowOf(add).nextStartedActivityForResult.intent
        val search = open(MapSearchActivity::class.java, request)
        val list = search.findViewById<RecyclerView>(R.id.search_list)
        waitUntil { list.childCount > 0 }
        // Tapping a result row sets the search screen's result.
        click(list.getChildAt(0))
        returnPick(add, search, request)
        assertEquals("东长安街", text(add, R.id.address_addr))
        click(add, R.id.guard_range)
        pick("100米")
        // title_other is the save button on these screens.
        click(add, R.id.title_other)
        waitUntil { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        val g = guards().single()
        // guardLat is the picked place's latitude (39.908722), not the device fix (39.9087), and
        // the 100米 choice is stored as "100".
        assertEquals(listOf("家", "东长安街", "100", "1", "39.908722"),
            listOf("guardName", "address", "guardRangen", "isEnable", "guardLat").map { g[it].asString })
        // The new row and its circle appear only after the detail reloads on resume.
        controller.pause().resume()
        val rv = detail.findViewById<RecyclerView>(R.id.addr_rv)
        waitUntil { rv.childCount == 1 && map(detail, R.id.map_view).circles.size == 1 }
        assertEquals(listOf("家"), names(rv, R.id.addr_name))
        assertEquals(100.0, map(detail, R.id.map_view).circles[0].radius, 0.0)
    }

    @Test
    fun addRefusesMissingFieldsSavesUnguardedAndRefusesAFourth() {
        // Two addresses already exist, so 公司 becomes the third and 医院 would be a fourth.
        addGuard("家")
        addGuard("公园")
        val intent = Intent().putExtra("wearerId", wearerId)
        var add = open(GuardAddressAddActivity::class.java, intent)
        click(add, R.id.title_other)
        assertEquals("请填写完成后保存", ShadowToast.getTextOfLatestToast())
        // A name alone is still refused; an address must be picked too.
        add.findViewById<EditText>(R.id.address_name).setText("公司")
        click(add, R.id.title_other)
        assertEquals("请填写完成后保存", ShadowToast.getTextOfLatestToast())
        // Built with the same string extras that MapSearchActivity returns, as the map-search test
        // reads them back.
        val picked = Intent().putExtra("name", "北京站").putExtra("address", "北京站").putExtra("lat", "39.90283")
            .putExtra("lng", "116.42702").putExtra("city", "北京市")
        click(add, R.id.address_addr)
        shadowOf(add).receiveResult(shadowOf(add).nextStartedActivityForResult.intent, Activity.RESULT_OK, picked)
        // Turning guarding off hides the range row, and the address is saved with isEnable 0.
        click(add, R.id.ll_notguard)
        assertEquals(View.GONE, add.findViewById<View>(R.id.guard_rl_range).visibility)
        click(add, R.id.title_other)
        waitUntil { add.isFinishing }
        assertEquals(listOf("公司" to 0), guards().filter { it["guardName"].asString == "公司" }.map { "公司" to it["isEnable"].asInt })

        add = open(GuardAddressAddActivity::class.java, intent)
        add.findViewById<EditText>(R.id.address_name).setText("医院")
        click(add, R.id.address_addr)
        shadowOf(add).receiveResult(shadowOf(add).nextStartedActivityForResult.intent, Activity.RESULT_OK, picked)
        click(add, R.id.title_other)
        // The limit toast arrives only after waiting, the screen stays open, and the server still
        // holds three addresses.
        waitUntil { ShadowToast.getTextOfLatestToast() == "最多添加3个守护地址" }
        assertFalse(add.isFinishing)
        assertEquals(3, guards().size)
    }

    @Test
    fun mapSearchListsNearbyPlacesSuggestsKeywordsAndReturnsThePick() {
        // without a position the map stays where it starts
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Permission is granted but there is no fix, so the camera stays at the map's starting
        // latitude 39.90923.
        val unplaced = open(MapSearchActivity::class.java, Intent())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(39.90923, map(unplaced, R.id.search_map).cameraPosition.target.latitude, 1e-9)

        // A fresh screen opens at this fix; the first nearby place is 0 m away from it.
        locatedAt(39.91395, 116.41072)
        val search = open(MapSearchActivity::class.java, Intent())
        val list = search.findViewById<RecyclerView>(R.id.search_list)
        waitUntil { list.childCount == 2 }
        assertEquals(listOf("王府井百货大楼", "北京协和医院"), names(list, R.id.item_search_name))
        assertEquals("0m | 王府井大街255号", names(list, R.id.item_search_addr_info)[0])
        assertEquals(39.91395, map(search, R.id.search_map).cameraPosition.target.latitude, 1e-9)
        // a stop where nothing is near leaves the list empty
        map(search, R.id.search_map).moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(40.5, 117.0), 16f))
        // Moving the camera posts a camera-change callback; the search around the new centre finds
        // nothing, so the list empties.
        waitUntil { list.childCount == 0 }

        val input = search.findViewById<AutoCompleteTextView>(R.id.search_text)
        input.setText("北京")
        // Typing 北京 yields three suggestions, with 北京大学 third.
        waitUntil { input.adapter?.count == 3 && input.isPopupShowing }
        assertEquals("北京大学", input.adapter.getItem(2))
        // the drop-down's own filtering narrows it, and its first row is then 北京大学
        (input.adapter as Filterable).filter.filter("北京大")
        waitUntil { input.adapter.count == 1 }
        // Selecting that suggestion searches it: the list shows it twice and the camera moves to
        // latitude 39.9929.
        input.onItemClickListener.onItemClick(null, null, 0, 0L)
        waitUntil { names(list, R.id.item_search_name) == listOf("北京大学", "北京大学") }
        assertEquals(39.9929, map(search, R.id.search_map).cameraPosition.target.latitude, 1e-9)
        click(list.getChildAt(0))
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        val r = shadowOf(search).resultIntent
        // Every value is read as a string extra, including the coordinates.
        assertEquals(listOf("北京大学", "颐和园路5号", "39.9929", "116.3104", "北京市海淀区"),
            listOf("name", "address", "lat", "lng", "city").map { r.getStringExtra(it) })
    }

    private fun swipeAndTapMenu(rv: SwipeRecyclerView, row: View) {
        // Row top and bottom are relative to the RecyclerView, so y is the row's vertical centre
        // in the coordinates the events are dispatched in.
        val y = (row.top + row.bottom) / 2f
        // Both events of each gesture share time t; adding 1000 ms makes the later tap a separate
        // gesture.
        var t = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float) = rv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        // A 200 px drag to the left from 80% of the row's width is expected to leave the row
        // shifted by only 50 px.
        touch(MotionEvent.ACTION_DOWN, row.width * 0.8f)
        touch(MotionEvent.ACTION_MOVE, row.width * 0.8f - 100)
        touch(MotionEvent.ACTION_MOVE, row.width * 0.8f - 200)
        touch(MotionEvent.ACTION_UP, row.width * 0.8f - 200)
        assertEquals(-50f, row.translationX)
        t += 1000
        // translationX does not move row.right, so right − 25 falls inside the 50 px strip that
        // the shift uncovered.
        touch(MotionEvent.ACTION_DOWN, row.right - 25f)
        touch(MotionEvent.ACTION_UP, row.right - 25f)
    }

    @Test
    fun managerListsAddressesOffersAddUnderThreeAndDeletesThroughSwipeMenu() {
        // Each address gets addGuard's default radius of 200, shown as 200米.
        listOf("家", "公园", "医院").forEach { addGuard(it) }
        val detail = openDetail()
        // Waits on the adapter's count, since the detail's rows may not all be laid out.
        waitUntil { detail.findViewById<RecyclerView>(R.id.addr_rv).adapter!!.itemCount == 3 }
        click(detail, R.id.edit_addr)
        val manager = open(AddressManagerActivity::class.java, shadowOf(detail).nextStartedActivity)
        val rv = manager.findViewById<SwipeRecyclerView>(R.id.addr_list)
        waitUntil { rv.childCount == 3 }
        assertEquals(listOf("家", "公园", "医院"), names(rv, R.id.guard_name))
        assertEquals("200米", names(rv, R.id.guard_range)[0])
        // Opens the swipe menu on the second row (公园) and taps its button; confirm answers the
        // dialog that follows.
        swipeAndTapMenu(rv, rv.getChildAt(1))
        confirm()
        // The list keeps three children with two names: the last child has no guard_name and is
        // the add row that is tapped later.
        waitUntil { guards().size == 2 && names(rv, R.id.guard_name) == listOf("家", "医院") && rv.childCount == 3 }
        // while a reload waits for the server, no row shows an address from before
        manager.getData()
        // getData has just started a reload; measuring and laying out forces the rows to rebind
        // before the response arrives.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rv.height, View.MeasureSpec.EXACTLY))
        rv.layout(rv.left, rv.top, rv.right, rv.bottom)
        assertEquals(emptyList<String>(), names(rv, R.id.guard_name))
        waitUntil { names(rv, R.id.guard_name) == listOf("家", "医院") }
        click(rv.getChildAt(2))
        val next = shadowOf(manager).nextStartedActivityForResult
        assertEquals(GuardAddressAddActivity::class.java.name, next.intent.component!!.className)
        assertEquals(wearerId, next.intent.getStringExtra("wearerId"))
    }

    @Test
    fun editLoadsAddressByIdAndSavesChanges() {
        addGuard("家")
        val manager = open(AddressManagerActivity::class.java, Intent().putExtra("wearerId", wearerId))
        val rv = manager.findViewById<RecyclerView>(R.id.addr_list)
        // Two children: the one address plus the add row.
        waitUntil { rv.childCount == 2 }
        click(rv.getChildAt(0).findViewById(R.id.guard_edit))
        val request = shadowOf(manager).nextStartedActivityForResult.intent
        val edit = open(GuardAddressEditActivity::class.java, request)
        // The edit screen loads the address by the id in the request, asynchronously.
        waitUntil { text(edit, R.id.address_name) == "家" }
        assertEquals(listOf("东长安街", "200米"), listOf(text(edit, R.id.address_addr), text(edit, R.id.guard_range)))
        edit.findViewById<EditText>(R.id.address_name).setText("老家")
        click(edit, R.id.guard_range)
        pick("30米")
        // Switching guarding off saves isEnable as 0, together with the new 30米 range.
        click(edit, R.id.ll_notguard)
        click(edit, R.id.title_other)
        waitUntil { edit.isFinishing }
        val g = guards().single()
        assertEquals(listOf("老家", "东长安街", "30", "0"), listOf("guardName", "address", "guardRangen", "isEnable").map { g[it].asString })
        // The edit screen's result code is forwarded with no data, which leads the manager to
        // reload its list.
        shadowOf(manager).receiveResult(request, shadowOf(edit).resultCode, null)
        waitUntil { names(rv, R.id.guard_name) == listOf("老家") }

        // the add screen, opened for an existing address, saves over it
        val again = open(GuardAddressAddActivity::class.java, Intent().putExtra("id", g["id"].asString).putExtra("wearerId", wearerId))
        // Opened with the existing address's id, the add screen updates that address instead of
        // adding one; guards().single() confirms no second address appears.
        again.findViewById<EditText>(R.id.address_name).setText("新家")
        click(again, R.id.address_addr)
        shadowOf(again).receiveResult(shadowOf(again).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra("name", "北京站").putExtra("address", "毛家湾胡同甲13号").putExtra("lat", "39.90283").putExtra("lng", "116.42702").putExtra("city", "北京市"))
        click(again, R.id.title_other)
        waitUntil { again.isFinishing }
        // No range is picked here, and the saved range is 50, not the stored 30.
        assertEquals(listOf("新家", "毛家湾胡同甲13号", "50", "1"), listOf("guardName", "address", "guardRangen", "isEnable").map { guards().single()[it].asString })
    }
}
