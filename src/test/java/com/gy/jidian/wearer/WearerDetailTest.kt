/*
 * Sets up the shared state for the wearer and guard-address tests, then checks the wearer detail
 * screen, the guard switch, profile editing and the avatar upload against the server. Before each
 * test, wearerWithDevice signs a user up, makes them App.user and binds DEV001, leaving userId and
 * wearerId for every helper that calls the server. The helpers act the way a user does: open
 * builds and sets up an activity, click waits past the fast-click guard and runs the main looper,
 * and pick and confirm act on the latest MaterialDialog. Server state is set with call and read
 * back through guards or userWearer/getWearer.
 */
package com.gy.jidian.wearer

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.list.getRecyclerView
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.donkingliang.imageselector.ImageSelectorActivity
import com.donkingliang.imageselector.utils.ImageSelector
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.ServerTest
import com.gy.jidian.http.bean.User
import com.gy.jidian.ui.activity.v2.WearerDetailActivity
import com.gy.jidian.ui.activity.v2.WearerInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.time.Duration
import java.util.Random
import javax.imageio.ImageIO

/** Shared steps of the wearer and guard-address tests. */
abstract class WearerTest : ServerTest() {
    lateinit var userId: String
    lateinit var wearerId: String

    /** A signed-in user who bound device DEV001 to the wearer 张三 (as the bind screen does). */
    @Before
    fun wearerWithDevice() {
        userId = signUp("13800138000", "abc12345")
        // Screens act as this user; a test can swap in another user afterwards to see the detail
        // as someone other than the binder.
        App.user = User(userId, "", "", "13800138000", "")
        call("deviceBind/bind", "deviceId" to "DEV001", "userId" to userId, "name" to "张三", "phone" to "13900000000",
            "sex" to "1", "age" to "70", "height" to "", "weight" to "", "behaviorType" to "")
        // The new user has only this one binding, so the first family entry is the wearer; its id
        // is also passed as familyId when a detail screen is opened.
        wearerId = JsonParser.parseString(call("family/familyList", "userId" to userId)).asJsonArray[0].asJsonObject["wearerId"].asString
    }

    /** Opens the detail as the home row does. */
    fun openDetail(): WearerDetailActivity = Robolectric.buildActivity(WearerDetailActivity::class.java,
        Intent().putExtra("familyId", wearerId).putExtra("wearerId", wearerId).putExtra("state", 0)).setup().get()

    /**
     * setup() runs the activity through create, start and resume before it is returned.
     */
    fun <T : Activity> open(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get()

    fun map(a: Activity, id: Int): AMap = a.findViewById<MapView>(id).map

    /** A user's tap, past the 500 ms fast-click guard. */
    override fun click(v: View) {
        // Idling 600 ms first keeps two clicks in a row from landing inside the 500 ms guard;
        // performClick must return true, meaning a click listener was set, and the final idle runs
        // the work the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(v.performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Throws ClassCastException if the latest dialog is not a MaterialDialog.
     */
    fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog
    fun confirm() = click(dialog().getActionButton(WhichButton.POSITIVE))

    /** Picks the row of the latest list dialog that reads [item]. */
    fun pick(item: String) {
        // Matches on the dialog row's md_title text; first throws NoSuchElementException when no
        // row reads item.
        val rv = dialog().getRecyclerView()
        waitUntil { rv.childCount > 0 }
        click(rows(rv).first { it.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_title).text == item })
    }

    /**
     * Covers attached children only, in layout order.
     */
    fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }
    fun guards(): List<JsonObject> =
        JsonParser.parseString(call("guard/getAddresses", "wearerId" to wearerId)).asJsonArray.map { it.asJsonObject }

    /**
     * Every address added here is at 东长安街 with radius 200, and guarding is on unless isProtect
     * says otherwise.
     */
    fun addGuard(name: String, isProtect: String = "1") = call("guard/add", "userId" to userId, "wearerId" to wearerId,
        "guardName" to name, "address" to "东长安街", "lat" to "39.9087", "lng" to "116.3975", "protectRadius" to "200", "isProtect" to isProtect)
}

class WearerDetailTest : WearerTest() {

    /**
     * Sends each point as its own report for DEV001, in the order given.
     */
    private fun track(vararg points: Pair<Double, Double>) = points.forEach {
        call("realtimeMap/userTrackPoint", "deviceId" to "DEV001", "lat" to "${it.first}", "lng" to "${it.second}")
    }

    @Test
    fun detailShowsTodaysTrackLastPlaceProfileAndDeviceState() {
        call("device/updateRealTime", "deviceId" to "DEV001", "battery" to "45")
        // Three points are expected to form one polyline of three points.
        track(39.9087 to 116.3975, 39.9110 to 116.4070, 39.9124 to 116.4168)
        val detail = openDetail()
        // The address text shown is for the last reported point; the wait also covers the device
        // name, which may arrive separately.
        waitUntil { text(detail, R.id.wearer_detail_address) == "北京市东城区帅府园1号北京协和医院" && text(detail, R.id.device_name) != "" }
        val map = map(detail, R.id.map_view)
        assertEquals(listOf(3), map.polylines.map { it.points.size })
        // The camera centre falls within the track's latitude range, 39.9087 to 39.9124.
        assertTrue(map.cameraPosition.target.latitude in 39.9087..39.9124)
        assertEquals("张三", text(detail, R.id.wearer_detail_name))
        assertEquals("13900000000", text(detail, R.id.wearer_detail_phone))
        assertEquals(" 45%  电量 ]", text(detail, R.id.wearer_battey))
        assertEquals("在线", text(detail, R.id.wearer_is_online))
        assertEquals("迹点定位器 DEV001", text(detail, R.id.device_name))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.edit_person).visibility)
    }

    @Test
    fun detailWithoutReportsShowsNoTrackOfflineAndHidesEditFromOthers() {
        // A second user who did not bind the wearer: the edit button is hidden from them.
        App.user = User(signUp("13800138001", "abc12345"), "", "", "", "")
        val detail = openDetail()
        // Nothing was reported, so the battery, online state and track all show their empty-state
        // texts.
        waitUntil { text(detail, R.id.wearer_is_online) == "离线" && detail.findViewById<View>(R.id.edit_person).visibility == View.GONE
            && text(detail, R.id.wearer_battey) == " 暂无电量信息 ]" && text(detail, R.id.wearer_detail_address) == "今日暂无轨迹" }
        assertTrue(map(detail, R.id.map_view).polylines.isEmpty())
    }

    @Test
    fun guardSwitchTurnsAddressOffAndOnWithItsCircle() {
        addGuard("家")
        val detail = openDetail()
        val rv = detail.findViewById<RecyclerView>(R.id.addr_rv)
        val map = map(detail, R.id.map_view)
        waitUntil { rv.childCount == 1 && map.circles.size == 1 }
        assertEquals("范围200米", (rows(rv)[0].findViewById<TextView>(R.id.addr_range)).text.toString())
        assertEquals(200.0, map.circles[0].radius, 0.0)
        // The switch turns guarding off, removes the circle and stores isEnable 0; a second tap
        // restores both.
        click(rows(rv)[0].findViewById(R.id.is_groud))
        waitUntil { map.circles.isEmpty() }
        assertEquals(0, guards()[0]["isEnable"].asInt)
        click(rows(rv)[0].findViewById(R.id.is_groud))
        waitUntil { map.circles.size == 1 }
        assertEquals(1, guards()[0]["isEnable"].asInt)
    }

    private fun openInfo(detail: WearerDetailActivity): WearerInfoActivity {
        // edit_person shows only for the binding user, so this waits until the detail has decided.
        waitUntil { detail.findViewById<View>(R.id.edit_person).visibility == View.VISIBLE }
        click(detail, R.id.edit_person)
        val info = open(WearerInfoActivity::class.java, shadowOf(detail).nextStartedActivity)
        waitUntil { text(info, R.id.wearer_name) == "张三" }
        return info
    }

    private fun phoneDialog(info: WearerInfoActivity, phone: String) {
        click(info, R.id.wearer_phone)
        dialog().getInputField().setText(phone)
        confirm()
    }

    @Test
    fun adminEditsProfileAndDetailShowsIt() {
        val controller = Robolectric.buildActivity(WearerDetailActivity::class.java,
            Intent().putExtra("familyId", wearerId).putExtra("wearerId", wearerId)).setup()
        val info = openInfo(controller.get())
        info.findViewById<EditText>(R.id.wearer_name).setText("李四")
        phoneDialog(info, "13911112222")
        // sex_woman is saved as sex "2".
        click(info, R.id.sex_woman)
        info.findViewById<EditText>(R.id.wearer_age).setText("80")
        info.findViewById<EditText>(R.id.wearer_height).setText("165")
        info.findViewById<EditText>(R.id.wearer_weight).setText("55")
        val types = info.findViewById<RecyclerView>(R.id.rcyd_rv)
        // Six behavior types are offered; taps on positions 2 and 4 are saved as "3,5", one higher
        // than each position.
        waitUntil { types.childCount == 6 }
        click(rows(types)[2])
        click(rows(types)[4])
        click(info, R.id.title_other)
        waitUntil { info.isFinishing }
        val w = JsonParser.parseString(call("userWearer/getWearer", "wearerId" to wearerId)).asJsonObject
        // All fields are read back as strings, including age, height and weight.
        assertEquals(listOf("李四", "13911112222", "2", "80", "165", "55", "3,5"),
            listOf("name", "phone", "sex", "age", "height", "weight", "behaviorType").map { w[it].asString })
        // The detail rereads the wearer on resume, which shows the new name and phone.
        controller.pause().resume()
        waitUntil { text(controller.get(), R.id.wearer_detail_name) == "李四" }
        assertEquals("13911112222", text(controller.get(), R.id.wearer_detail_phone))
    }

    @Test
    fun profileSaveRefusesBadPhoneNameAndAge() {
        val info = openInfo(openDetail())
        // A seven-digit phone is refused at save, not when the dialog is confirmed.
        phoneDialog(info, "1391111")
        click(info, R.id.title_other)
        assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast())
        phoneDialog(info, "13911112222")
        info.findViewById<EditText>(R.id.wearer_name).setText("")
        click(info, R.id.title_other)
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast())
        info.findViewById<EditText>(R.id.wearer_name).setText("李四")
        // Both 29 and 151 fall outside 30 to 150, so each is refused.
        for (age in listOf("29", "151")) {
            info.findViewById<EditText>(R.id.wearer_age).setText(age)
            click(info, R.id.title_other)
            assertEquals("年龄须在30到150岁之间", ShadowToast.getTextOfLatestToast())
        }
        // None of the refused saves reached the server: the name is still the bound one.
        assertEquals("张三", JsonParser.parseString(call("userWearer/getWearer", "wearerId" to wearerId)).asJsonObject["name"].asString)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun avatarPickedShrunkUploadedAndShownFromFilePort() {
        // One tracked point gives the detail a position for the wearer's marker.
        track(39.9087 to 116.3975)
        val controller = Robolectric.buildActivity(WearerDetailActivity::class.java,
            Intent().putExtra("familyId", wearerId).putExtra("wearerId", wearerId)).setup()
        val info = openInfo(controller.get())
        click(info, R.id.wearer_header)
        val picker = shadowOf(info).nextStartedActivityForResult
        assertEquals(ImageSelectorActivity::class.java.name, picker.intent.component!!.className)
        val photo = File(info.cacheDir, "photo.png")
        // A fixed seed gives the same random-noise image on every run, and the noise keeps the PNG
        // large.
        val rnd = Random(1)
        // A 1600 × 1200 picture is expected to come back at 800 × 600, half of each side.
        ImageIO.write(BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB).apply {
            for (x in 0 until 1600) for (y in 0 until 1200) setRGB(x, y, rnd.nextInt())
        }, "png", photo)
        // The picker's result is a list of paths under ImageSelector.SELECT_RESULT, holding this
        // one file.
        shadowOf(info).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, arrayListOf(photo.path)))
        waitUntil { ShadowToast.getTextOfLatestToast() == "您的头像已更新成功!" }
        val avatar = JsonParser.parseString(call("userWearer/getWearer", "wearerId" to wearerId)).asJsonObject["avatar"].asString
        // The stored avatar value is a path, fetched from the test server's host on port 8087.
        val served = URL("http://${System.getProperty("jidian.host")}:8087$avatar").readBytes()
        val shrunk = BitmapFactory.decodeByteArray(served, 0, served.size)
        assertEquals(800 to 600, shrunk.width to shrunk.height)
        controller.pause().resume()
        val map = map(controller.get(), R.id.map_view)
        // The wearer's marker is the one whose object is wearerId, placed at the tracked latitude
        // 39.9087.
        waitUntil { map.mapScreenMarkers.any { it.`object` == wearerId } }
        assertEquals(39.9087, map.mapScreenMarkers.first { it.`object` == wearerId }.position.latitude, 1e-9)
    }
}
