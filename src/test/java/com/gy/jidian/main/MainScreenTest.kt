/*
 * Robolectric tests for the main screen's three tabs, run against the test server that ServerTest
 * provides. login() seeds the server with a user, wearers, track points and a fall, then copies
 * the session into App.user and MMKV as the app expects. start() opens MainActivity on the tab
 * chosen by the "index" extra. Each test then waits for the asynchronous loads and checks views,
 * started intents, dialogs, toasts or logs. Shared helpers read started screens and RecyclerView
 * rows, and they count Timer threads to show that polling stops with the activity.
 */
package com.gy.jidian.main

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.amap.api.maps.MapView
import com.google.gson.Gson
import com.gy.jidian.bean.v2.FamilyBean
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.ServerTest
import com.gy.jidian.http.bean.User
import com.gy.jidian.ui.activity.MainActivity
import com.gy.jidian.ui.activity.v2.AboutUsActivity
import com.gy.jidian.ui.activity.v2.FamilyAddActivity
import com.gy.jidian.ui.activity.v2.FamilyListActivity
import com.gy.jidian.ui.activity.v2.MessageSystemActivity
import com.gy.jidian.ui.activity.v2.MessageWarmActivity
import com.gy.jidian.ui.activity.v2.SelfInfoActivity
import com.gy.jidian.ui.activity.v2.SettingActivity
import com.gy.jidian.ui.activity.v2.WearerDetailActivity
import com.gy.jidian.ui.adapter.HomeAdapter
import com.tencent.mmkv.MMKV
import com.zhpan.bannerview.BannerViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.security.Permission

class MainScreenTest : ServerTest() {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val phone = "13800138000"

    /** A user with wearer 张三 (DEV001: two positions, then a fall) and, if asked, 李四 (DEV002), logged in as LoginActivity does. */
    private fun login(second: Boolean = false): String {
        val uid = signUp(phone, "abc123")
        call("user/updateUserInfo", "userId" to uid, "name" to "王小明")
        bind(uid, "DEV001", "张三")
        // The first point carries an early createTime and the second an address, so the second is
        // the latest position; the map markers and cards are expected at 30.2741,120.1551 with
        // that address.
        call("realtimeMap/userTrackPoint", "deviceId" to "DEV001", "lat" to "30.2700", "lng" to "120.1500", "createTime" to "2000-01-01 08:00:00")
        call("realtimeMap/userTrackPoint", "deviceId" to "DEV001", "lat" to "30.2741", "lng" to "120.1551", "address" to "杭州市西湖区文三路")
        // The fall is sent with the device id in the "userId" field, and it puts 张三 in the "疑似跌倒"
        // state that the home row, the map card and the detail extra (state 3) show.
        call("realtimeMap/upLoadFall", "userId" to "DEV001")
        if (second) {
            bind(uid, "DEV002", "李四")
            call("realtimeMap/userTrackPoint", "deviceId" to "DEV002", "lat" to "30.2900", "lng" to "120.1300", "address" to "杭州市拱墅区")
        }
        App.user = User(uid, "王小明", "abc123", phone, "")
        MMKV.defaultMMKV().apply {
            encode("account", phone); encode("password", "abc123"); encode("isLogin", true)
            encode("userId", uid); encode("userName", "王小明"); encode("avatar", "")
        }
        return uid
    }

    private fun bind(uid: String, device: String, name: String) {
        // The height, weight and behaviorType fields are sent empty, and each bound device then
        // gets a real-time battery value.
        call("deviceBind/bind", "deviceId" to device, "userId" to uid, "name" to name, "phone" to "13900000000", "sex" to "1",
            "age" to "70", "height" to "", "weight" to "", "behaviorType" to "")
        call("device/updateRealTime", "deviceId" to device, "battery" to "80")
    }

    /**
     * setup() runs create, start and resume; index 0 shows the map tab, 1 the home list and 2 the
     * person tab, as the tests below check.
     */
    private fun start(index: Int): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, Intent(ctx, MainActivity::class.java).putExtra("index", index)).setup()

    private fun opened(a: MainActivity, click: View): Intent {
        click.performClick()
        // This pops the intent queued by the click, so a later call cannot read the same started
        // screen twice.
        return shadowOf(a).nextStartedActivity
    }

    /**
     * This yields null until the row is laid out, which is why the waitUntil calls poll on it.
     */
    private fun RecyclerView.row(i: Int): View? = findViewHolderForAdapterPosition(i)?.itemView

    /**
     * This reaches the card list through child index 0 of the banner and of its ViewPager2, so it
     * depends on that library's view nesting.
     */
    private fun MainActivity.cards() = (findViewById<BannerViewPager<*>>(R.id.banner_view).getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView

    private fun text(v: View?, id: Int) = v?.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun tabsSwitchWithIndexAndBackTwiceLeaves() {
        login()
        val a = start(0).get()
        waitUntil { a.mapFragment.isVisible }
        assertFalse(a.hometoryFragment.isVisible || a.personFragment.isVisible)
        // The selected tab's title is drawn in colorPrimary and the others in colorSub_gray; each
        // click below moves the primary colour.
        val primary = a.getColor(R.color.colorPrimary)
        assertEquals(primary, a.findViewById<TextView>(R.id.loc_title).currentTextColor)
        a.findViewById<View>(R.id.btn_main_mine).performClick()
        waitUntil { a.personFragment.isVisible && !a.mapFragment.isVisible }
        assertEquals(primary, a.findViewById<TextView>(R.id.mine_title).currentTextColor)
        assertEquals(a.getColor(R.color.colorSub_gray), a.findViewById<TextView>(R.id.loc_title).currentTextColor)
        a.findViewById<View>(R.id.btn_main_home).performClick()
        waitUntil { a.hometoryFragment.isVisible && !a.personFragment.isVisible }
        assertEquals(primary, a.findViewById<TextView>(R.id.home_title).currentTextColor)

        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back press is handled without finishing: it returns false and only shows the
        // toast.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        // the second press ends the process: stopped here at System.exit
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission?) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            a.onKeyDown(KeyEvent.KEYCODE_BACK, back)
            throw AssertionError("no exit")
        } catch (e: SecurityException) {
            assertEquals("exit 0", e.message)
        } finally {
            System.setSecurityManager(null)
        }
        // The activity is already finishing when System.exit is reached.
        assertTrue(a.isFinishing)
    }

    @Test
    fun homeListShowsWearersWithStateAndOpensScreens() {
        val uid = login()
        // java.util.Timer threads are named "Timer-", so a snapshot taken now lets the test
        // isolate the timers that this screen starts.
        val timersBefore = timers()
        val c = start(1)
        val a = c.get()
        val list = a.findViewById<RecyclerView>(R.id.home_view)
        waitUntil { text(list.row(0), R.id.home_name) == "张三" }
        val row = list.row(0)!!
        assertEquals("疑似跌倒", text(row, R.id.home_state_text))
        assertEquals("杭州市西湖区文三路", text(row, R.id.home_addr))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.alart_bg).visibility)
        val detail = opened(a, row)
        assertEquals(WearerDetailActivity::class.java.name, detail.component!!.className)
        val wearer = detail.getStringExtra("wearerId")!!
        // A wearer in the fall state is passed on with state 3.
        assertEquals(3, detail.getIntExtra("state", 0))
        assertEquals(FamilyAddActivity::class.java.name, opened(a, a.findViewById(R.id.title_right_image_btn)).component!!.className)
        assertEquals(FamilyAddActivity::class.java.name, opened(a, a.findViewById(R.id.add_device)).component!!.className)
        // With one wearer, row 1 is the trailing add row.
        assertEquals(FamilyAddActivity::class.java.name, opened(a, list.row(1)!!.findViewById(R.id.btn_add)).component!!.className)
        assertEquals(MessageWarmActivity::class.java.name, opened(a, a.findViewById(R.id.title_left_image_btn)).component!!.className)

        // once the fall message is read, the next resume shows the wearer as normal
        val msgId = com.google.gson.JsonParser.parseString(call("message/warningMsgList", "userId" to uid))
            .asJsonArray[0].asJsonObject["id"].asString
        call("message/msgDetail", "msgId" to msgId)
        // pause and resume make the list reload, and the server now reports the read fall as
        // cleared.
        c.pause().resume()
        waitUntil { text(list.row(0), R.id.home_state_text) == "状态正常" }
        assertEquals(View.GONE, list.row(0)!!.findViewById<View>(R.id.alart_bg).visibility)
        // The wearerId passed to the detail screen matches the first entry of the server's family
        // list.
        assertEquals(wearer, call("family/familyList", "userId" to uid).let {
            com.google.gson.JsonParser.parseString(it).asJsonArray[0].asJsonObject["wearerId"].asString })

        // a row bound again to a wearer with no update time shows none
        val beans = listOf("""{"name":"甲","alarmType":"0","updateDataTime":"08:00"}""", """{"name":"乙","alarmType":"0"}""")
            .map { Gson().fromJson(it, FamilyBean::class.java) }
        // The same holder is bound first to a bean with an update time and then to one without
        // one, so the check shows that the first row's time is not left behind.
        val adapter = HomeAdapter(a, beans)
        val holder = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals("", text(holder.itemView, R.id.home_time))

        // the home and map lists poll only while their screen lives
        val polls = timers() - timersBefore
        // Exactly two new timers appear, one for the home list and one for the map list.
        assertEquals(2, polls.size)
        c.pause().stop().destroy()
        // Each timer thread is given up to 5 seconds to end after destroy.
        polls.forEach { it.join(5000) }
        assertTrue(polls.none { it.isAlive })
    }

    private fun timers() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") && it.isAlive }.toSet()

    @Test
    fun mapShowsMarkersAndCardsThatSelectEachOther() {
        login(second = true)
        val a = start(0).get()
        val frag = a.mapFragment
        val map = a.findViewById<MapView>(R.id.map).map
        waitUntil { map.mapScreenMarkers.size == 2 && a.cards().row(0) != null }
        // Each wearer gets one marker, placed at its latest track point.
        assertEquals(setOf(30.2741 to 120.1551, 30.29 to 120.13),
            map.mapScreenMarkers.map { it.position.latitude to it.position.longitude }.toSet())
        val names = (0..1).map { frag.dataList[it].name }
        assertEquals(setOf("张三", "李四"), names.toSet())
        assertEquals(names[0], text(a.cards().row(0), R.id.item_name))

        // tapping 李四's marker selects 李四's card and centres on it
        val li = map.mapScreenMarkers.first { it.position.latitude == 30.29 }
        map.performMarkerClick(li)
        // The marker click moves the card pager to that wearer, so the test polls until the
        // current item's name changes.
        waitUntil { frag.dataList[frag.mViewPager.currentItem].name == "李四" }
        assertEquals(30.29, map.cameraPosition.target.latitude, 1e-9)

        // tapping 张三's card centres the map on 张三 and raises the marker; detail opens the wearer
        val zhangCard = { a.cards().row(frag.dataList.indexOfFirst { it.name == "张三" }) }
        waitUntil { zhangCard() != null }
        zhangCard()!!.performClick()
        assertEquals(30.2741, map.cameraPosition.target.latitude, 1e-9)
        val zhang = map.mapScreenMarkers.first { it.position.latitude == 30.2741 }
        // The selected wearer's marker is drawn above the others by zIndex.
        assertTrue(zhang.zIndex > li.zIndex)
        assertEquals("疑似跌倒", text(zhangCard(), R.id.item_tvstatus))
        val detail = opened(a, zhangCard()!!.findViewById(R.id.item_to_detail))
        assertEquals(WearerDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(frag.dataList.first { it.name == "张三" }.wearerId, detail.getStringExtra("wearerId"))

        // a user with no wearer gets the add entry instead of cards
        App.user = User(signUp("13800138001", "abc123"), "", "", "13800138001", "")
        frag.getData()
        waitUntil { a.findViewById<View>(R.id.banner_add).visibility == View.VISIBLE }
        assertEquals(View.GONE, a.findViewById<View>(R.id.banner_view).visibility)
        assertEquals(FamilyAddActivity::class.java.name, opened(a, a.findViewById(R.id.banner_add)).component!!.className)
    }

    @Test
    fun navigationOffersInstalledMapAppsWithBaiduCoordinates() {
        listOf("com.autonavi.minimap", "com.baidu.BaiduMap").forEach {
            // The package manager only reports these two map apps as installed, and the sheet
            // lists them in this order.
            shadowOf(ctx.packageManager).installPackage(PackageInfo().apply { packageName = it })
        }
        login()
        val a = start(0).get()
        waitUntil { a.cards().row(0) != null }
        a.cards().row(0)!!.findViewById<View>(R.id.item_nav).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val items = sheet.findViewById<RecyclerView>(com.afollestad.materialdialogs.R.id.md_recyclerview_content)
        waitUntil { items.row(1) != null }
        assertEquals(listOf("高德地图", "百度地图"), (0..1).map { items.row(it)!!.findViewById<TextView>(
            com.afollestad.materialdialogs.R.id.md_title).text.toString() })
        items.row(1)!!.performClick()
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val baidu = shadowOf(a).nextStartedActivity
        assertEquals("com.baidu.BaiduMap", baidu.`package`)
        // The Baidu intent's destination has the form "latlng:lat,lng|name:address".
        val dest = Uri.parse(baidu.dataString).getQueryParameter("destination")!!
        assertTrue(dest, dest.endsWith("|name:杭州市西湖区文三路"))
        val (lat, lng) = dest.substringAfter("latlng:").substringBefore("|").split(",").map { it.toDouble() }
        // The coordinates are converted into Baidu coordinates, so they differ from the stored
        // 30.2741,120.1551 by about 0.0059 latitude and 0.0065 longitude; the tolerance of 2e-5
        // absorbs rounding.
        assertEquals(30.28001, lat, 2e-5)
        assertEquals(120.16164, lng, 2e-5)
    }

    @Test
    fun personTabShowsNameCountsAndOpensEntries() {
        login()
        // A system message is added so that the person tab has system content when it loads.
        call("operator/systemMsg", "title" to "系统维护通知", "content" to "今晚22点系统维护")
        val a = start(2).get()
        val v = a.personFragment.requireView()
        // The counts arrive asynchronously; 1 is the single bound wearer.
        waitUntil { text(v, R.id.main_family_num) == "1" && text(v, R.id.main_alarm_num) == "2" }
        assertEquals("王小明", text(v, R.id.username))
        // Every entry on the person tab is clicked in turn and must open its screen.
        mapOf(R.id.edit_user to SelfInfoActivity::class.java, R.id.top_family to FamilyListActivity::class.java,
            R.id.family_manage to FamilyListActivity::class.java, R.id.top_alarm to MessageWarmActivity::class.java,
            R.id.alart_manage to MessageWarmActivity::class.java, R.id.system_msg to MessageSystemActivity::class.java,
            R.id.about_us to AboutUsActivity::class.java, R.id.setting to SettingActivity::class.java
        ).forEach { (id, screen) -> assertEquals(screen.name, opened(a, v.findViewById(id)).component!!.className) }
    }

    @Test
    fun backgroundSetUpChecksNotificationsUpdateAndIpLocation() {
        login()
        // Clearing App.ip makes the screen look up the address again; with the local server it is
        // expected to start with "127.".
        App.ip = ""
        shadowOf(ctx.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val a = start(1).get()
        // With notifications disabled, the first thing the screen starts is the app's notification
        // settings, carrying its own package name.
        val settings = shadowOf(a).nextStartedActivity
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.action)
        assertEquals(ctx.packageName, settings.getStringExtra("app_package"))
        // The seen lambda adds the current ip and the initXUpdate log lines to the failure message
        // if the wait times out.
        waitUntil(seen = { "App.ip=\"${App.ip}\", initXUpdate log ${ShadowLog.getLogsForTag("initXUpdate").map { it.msg }}" }) {
            App.ip.startsWith("127.") && ShadowLog.getLogsForTag("initXUpdate").any { it.msg == "already the latest version" }
        }
        // The IP lookup also stores the location as strings in App.lat and App.lng.
        assertEquals("30.27415" to "120.15515", App.lat to App.lng)
        // The automatic update check logs "already the latest version" but does not show the
        // toast.
        assertFalse(ShadowToast.showedToast("最新版本，无需更新"))

        // a newer version on the server is offered; the first screen's first-run check (its loading dialog) ends
        // first, or the second screen runs it too and its loading dialog becomes the latest dialog
        waitUntil { MMKV.defaultMMKV().containsKey("isNewApp") }
        // The server now reports versionCode 2, so a second screen's check offers version 1.1.0 in
        // an alert titled with that name.
        call("operator/apkInfo", "versionCode" to "2", "versionName" to "1.1.0", "modifyContent" to "修复问题")
        start(1)
        waitUntil(seen = { "dialogs ${ShadowDialog.getShownDialogs().map { "${it.javaClass.simpleName}(showing=${it.isShowing})" }}, " +
            "latest title ${ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title }}" }) {
            ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title == "发现新版本 1.1.0" } == true
        }
        assertEquals("发现新版本 1.1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun mainScreenStaysUpWhenServerIsUnreachable() {
        login()
        App.ip = ""
        // With the server stopped, every request from the screen fails.
        StubServer.stop()
        val a = start(1).get()
        waitUntil { MMKV.defaultMMKV().containsKey("isNewApp") &&
            ShadowLog.getLogsForTag("initXUpdate").any { it.msg.startsWith("update check failed") } }
        // The home list stays hidden, App.ip stays empty and the family count shows "0", but the
        // activity keeps running.
        assertEquals(View.GONE, a.findViewById<View>(R.id.home_view).visibility)
        assertEquals("", App.ip)
        assertEquals("0", text(a.personFragment.requireView(), R.id.main_family_num))
        assertFalse(a.isFinishing || ShadowToast.showedToast("最新版本，无需更新"))
    }
}
