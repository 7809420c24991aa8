/*
 * Robolectric tests drive the app's message, profile, settings, password, about and feedback
 * screens against the stub server, checking both what the screens show and what the server ends up
 * storing. Most tests start by calling login, which creates the account on the server and writes
 * the same user into App.user and MMKV. Activities are built with Robolectric, their views are
 * clicked or typed into, and the intent each one starts is fed into the next screen. Server state
 * is seeded and read back through call and raw JSON parsing. Pictures are synthesized as noisy
 * JPEGs and handed back through the image picker's result intent.
 */
package com.gy.jidian.profile

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.donkingliang.imageselector.utils.ImageSelector
import com.google.gson.JsonParser
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.ServerTest
import com.gy.jidian.http.bean.User
import com.gy.jidian.ui.activity.MainActivity
import com.gy.jidian.ui.activity.MessageWarningDetailsActivity
import com.gy.jidian.ui.activity.v2.AboutUsActivity
import com.gy.jidian.ui.activity.v2.FeedBackActivity
import com.gy.jidian.ui.activity.v2.LoginActivity
import com.gy.jidian.ui.activity.v2.MessageSystemActivity
import com.gy.jidian.ui.activity.v2.MessageWarmActivity
import com.gy.jidian.ui.activity.v2.SelfInfoActivity
import com.gy.jidian.ui.activity.v2.SettingActivity
import com.gy.jidian.ui.activity.v2.UpdatePassActivity
import com.gy.jidian.ui.activity.v2.VerPhoneActivity
import com.gy.jidian.ui.activity.v2.WebActivity
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File
import java.time.Duration
import kotlin.random.Random

/** Messages, profile, settings, about and feedback (ref/jobs.md F.34–F.36, G.38–G.48) against the replacement server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest : ServerTest() {
    /**
     * The one account phone that every login in this class uses; tests also compare it with the
     * profile's phone field and the masked number on the verification screen.
     */
    private val phone = "13900000001"
    /**
     * Getters, so each use reads the current application and the default MMKV instance instead of
     * a value captured when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val mmkv get() = MMKV.defaultMMKV()

    @Before
    fun setUp() {
        // Grants camera, storage and fine location before any screen opens, so the avatar picker
        // and the profile's location lookup find their permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** Signs up and logs in as the log-in screen leaves things; returns the user id. */
    private fun login(): String = signUp(phone, "abc123").also {
        // it is the id that signUp returned; the password matches the server account, so screens
        // that read App.user agree with the server.
        App.user = User(it, "", "abc123", phone, "")
        // Writes the keys that later tests read back: log-out expects account and password to come
        // back empty and isLogin false, and account deletion expects account empty.
        mmkv.encode("account", phone); mmkv.encode("password", "abc123"); mmkv.encode("isLogin", true); mmkv.encode("userId", it)
    }

    /**
     * setup() takes the activity through create, start, resume and visible. Only the activity is
     * returned, so a test that must pause and resume builds its own controller, as the settings
     * test does.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T = Robolectric.buildActivity(cls, intent).setup().get()

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Only the children currently laid out, in layout order. Tests first wait for childCount to
     * reach the expected number of rows before reading them.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }

    /**
     * getShownDialogs keeps every dialog shown during the test, so the last MaterialDialog is the
     * one the preceding click opened.
     */
    private fun confirm() = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().last()
        .getActionButton(WhichButton.POSITIVE).performClick()

    /**
     * Depth-first search that returns v itself or its descendants of the given class, in child
     * order. The !! cannot fail because isInstance was checked first. Tests use it to reach the
     * DatePicker and NumberPicker columns inside dialog windows.
     */
    private fun <T : View> find(v: View, cls: Class<T>): List<T> =
        if (cls.isInstance(v)) listOf(cls.cast(v)!!) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { find(g.getChildAt(it), cls) } } ?: emptyList()

    /**
     * Reads the user's stored fields as the server holds them, so tests can compare them with what
     * a screen submitted.
     */
    private fun userInfo(id: String) = JsonParser.parseString(call("user/getUserInfo", "userId" to id)).asJsonObject

    /**
     * A fresh client and a blocking call; callers close the response with use.
     */
    private fun fetch(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()

    /** A noisy JPEG picture of about 300 KB, as the picker would hand back. */
    private fun picture(): String = File(app.cacheDir, "photo${Random.nextInt()}.jpg").apply {
        // 400 × 400 gives 160,000 pixels to fill.
        val bm = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        // Random colours with the top byte forced to 0xff, so every pixel is opaque. Noise
        // compresses poorly, which keeps the JPEG large enough that a shrunk upload is measurably
        // smaller.
        bm.setPixels(IntArray(400 * 400) { Random.nextInt() or (0xff shl 24) }, 0, 400, 0, 0, 400, 400)
        // Writes into the file that apply is building, and use closes the stream.
        outputStream().use { bm.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }.path

    /** Answers the image picker that [a] opened with the given pictures. */
    private fun pick(a: Activity, vararg paths: String) {
        // Takes the most recent startActivityForResult made by the activity, which is the picker
        // launch; if nothing was started, this is null and the next line fails.
        val request = shadowOf(a).nextStartedActivityForResult
        // Delivers RESULT_OK with the paths under ImageSelector.SELECT_RESULT, reusing the
        // original request intent so the activity's result handler matches it.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, arrayListOf(*paths)))
    }

    /** A wearer with a device for the user; returns the wearer's id. */
    private fun wearer(userId: String, device: String): String {
        // Binding creates the wearer and its family; age, height, weight and behaviorType are sent
        // as empty strings.
        call("deviceBind/bind", "deviceId" to device, "userId" to userId, "name" to "王奶奶", "phone" to "13900000009",
            "sex" to "2", "age" to "", "height" to "", "weight" to "", "behaviorType" to "")
        // Takes the last entry of familyList as the family just created and returns its id.
        return JsonParser.parseString(call("family/familyList", "userId" to userId)).asJsonArray.last().asJsonObject["id"].asString
    }

    @Test
    fun mineTabOpensMessagesProfileSettingsAndAbout() {
        login()
        val main = open(MainActivity::class.java)
        // Switches to the mine tab first, so that its entries are the ones being clicked.
        click(main, R.id.btn_main_mine)
        // Two different entries lead to the same alarm list; each click is checked against the
        // intent it started.
        for ((id, cls) in listOf(R.id.alart_manage to MessageWarmActivity::class.java, R.id.top_alarm to MessageWarmActivity::class.java,
                R.id.system_msg to MessageSystemActivity::class.java, R.id.edit_user to SelfInfoActivity::class.java,
                R.id.setting to SettingActivity::class.java, R.id.about_us to AboutUsActivity::class.java)) {
            click(main, id)
            assertEquals(cls.name, next(main).component!!.className)
        }
    }

    @Test
    fun deviceAlarmsAreListedAndOpenOnTheMapWithWayToTheMapTab() {
        val me = login()
        val wearerId = wearer(me, "DEV1")
        // The fall alarm carries its own fix and address and is uploaded first.
        call("realtimeMap/upLoadFall", "userId" to "DEV1", "lat" to "22.5362", "lng" to "113.9732", "address" to "深南大道9037号")
        // The out-of-area alarm is uploaded second, and the list below shows it first, so the
        // newest alarm is on top.
        call("realtimeMap/upLoadOut", "userId" to "DEV1", "lat" to "22.5072", "lng" to "113.9573")
        val list = open(MessageWarmActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.message_list)
        // The list loads asynchronously, so the test waits until both rows are laid out.
        waitUntil { rv.childCount == 2 }
        assertEquals(View.GONE, list.findViewById<View>(R.id.nodata).visibility)
        assertEquals(listOf("出圈报警", "跌倒报警"), rows(rv).map { text(it, R.id.message_title_text) })
        assertTrue(text(rows(rv)[1], R.id.message_content).startsWith("王奶奶疑似跌倒"))
        // The time column holds exactly 10 characters.
        assertEquals(10, text(rows(rv)[1], R.id.message_time).length)
        click(rows(rv)[1])
        // The intent that the row click started becomes the detail screen's intent, so the message
        // id comes from the list itself.
        val detail = open(MessageWarningDetailsActivity::class.java, next(list))
        waitUntil { text(detail, R.id.message_title) == "跌倒报警" }
        assertEquals("王奶奶疑似跌倒，请及时确认。位置：深南大道9037号", text(detail, R.id.message_content))
        // The map fills in asynchronously; there must be exactly one marker, placed at the alarm's
        // own fix.
        waitUntil { detail.aMap?.mapScreenMarkers?.size == 1 }
        assertEquals(22.5362, detail.aMap!!.mapScreenMarkers[0].position.latitude, 1e-9)
        // The camera is centred on that fix as well.
        assertEquals(113.9732, detail.aMap!!.cameraPosition.target.longitude, 1e-9)
        click(detail, R.id.message_to_now)
        val toMap = next(detail)
        assertEquals(MainActivity::class.java.name, toMap.component!!.className)
        // A default of 1 makes a missing index extra fail the check. The wearer id and latitude
        // tell the map tab what to show.
        assertEquals(0, toMap.getIntExtra("index", 1))
        assertEquals(wearerId, toMap.getStringExtra("wearerId"))
        assertEquals(22.5362, toMap.getDoubleExtra("lat", 0.0), 1e-9)
    }

    @Test
    fun alarmWithoutItsOwnFixShowsTheLastOneAndEmptyListsSayNoData() {
        // signed out, both message lists just say there is nothing
        App.user = null
        // With App.user cleared, both the alarm list and the system message list end on their
        // no-data view.
        for (screen in listOf(open(MessageWarmActivity::class.java), open(MessageSystemActivity::class.java)))
            waitUntil { screen.findViewById<View>(R.id.nodata).visibility == View.VISIBLE }
        val me = login()
        val empty = open(MessageWarmActivity::class.java)
        waitUntil { empty.findViewById<View>(R.id.nodata).visibility == View.VISIBLE }
        // When the list is empty it is hidden and only the no-data view shows.
        assertEquals(View.GONE, empty.findViewById<View>(R.id.message_list).visibility)
        wearer(me, "DEV2")
        // An out alarm with no coordinates, sent while the device has no earlier fix.
        call("realtimeMap/upLoadOut", "userId" to "DEV2")
        val noFix = open(MessageWarningDetailsActivity::class.java, Intent().putExtra("id",
            JsonParser.parseString(call("message/warningMsgList", "userId" to me)).asJsonArray[0].asJsonObject["id"].asString))
        waitUntil { text(noFix, R.id.message_title) == "出圈报警" }
        // With no fix at all, the button that leads to the map tab is hidden.
        assertEquals(View.GONE, noFix.findViewById<View>(R.id.message_to_now).visibility)
        // A track point gives the device a last known position. The next alarm without its own fix
        // falls back to it: its content gains a closing sentence, and its marker sits at the track
        // point.
        call("realtimeMap/userTrackPoint", "deviceId" to "DEV2", "estLatitude" to "22.6097", "estLongitude" to "114.029")
        call("realtimeMap/upLoadOut", "userId" to "DEV2")
        val latest = open(MessageWarningDetailsActivity::class.java, Intent().putExtra("id",
            JsonParser.parseString(call("message/warningMsgList", "userId" to me)).asJsonArray[0].asJsonObject["id"].asString))
        waitUntil { text(latest, R.id.message_content).endsWith("地图上将展示最近一次定位信息。") }
        waitUntil { latest.aMap?.mapScreenMarkers?.size == 1 }
        assertEquals(22.6097, latest.aMap!!.mapScreenMarkers[0].position.latitude, 1e-9)
    }

    @Test
    fun operatorSystemMessagesAreListed() {
        val me = login()
        // No userId, so this message goes to every user.
        call("operator/systemMsg", "title" to "系统维护通知", "content" to "今晚22点系统维护")
        // Addressed to another user; it must not show up in this user's list.
        call("operator/systemMsg", "title" to "给别人的", "content" to "x", "userId" to "999")
        call("operator/systemMsg", "title" to "欢迎使用", "content" to "欢迎", "userId" to me)
        val list = open(MessageSystemActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.message_list)
        // Only two rows are expected: the message sent to everyone and the user's own. The user's
        // own is listed first because it was sent last.
        waitUntil { rv.childCount == 2 }
        assertEquals(listOf("欢迎使用", "系统维护通知"), rows(rv).map { text(it, R.id.title) })
        assertEquals("今晚22点系统维护", text(rows(rv)[1], R.id.content))
        val detail = open(MessageWarningDetailsActivity::class.java, Intent().putExtra("id",
            JsonParser.parseString(call("message/systemMsgList", "userId" to me)).asJsonArray[1].asJsonObject["id"].asString))
        waitUntil { text(detail, R.id.message_title) == "系统维护通知" }
        assertEquals("今晚22点系统维护", text(detail, R.id.message_content))
        // System messages have no location, so their detail screen hides the map.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.warning_map).visibility)
    }

    @Test
    fun profileIsLoadedEditedSavedAndShownAgain() {
        val me = login()
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        // Enables GPS and feeds it one fix, so the profile can resolve a current city; the wait
        // below needs both the loaded phone and that city.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.5362; longitude = 113.9732; time = System.currentTimeMillis() })
        val self = open(SelfInfoActivity::class.java)
        waitUntil { text(self, R.id.self_phone) == phone && self.currCity == "深圳市" }
        type(self, R.id.self_name, "李明")
        click(self, R.id.is_weman)
        click(self, R.id.self_birthday)
        val date = ShadowDialog.getLatestDialog() as AlertDialog
        // DatePicker months count from zero, so month 2 is March and the field then reads
        // 1985-03-08.
        find(date.window!!.decorView, DatePicker::class.java).single().updateDate(1985, 2, 8)
        click(date.getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals("1985-03-08", text(self, R.id.self_birthday))
        click(self, R.id.self_address)
        val area = ShadowDialog.getLatestDialog() as AlertDialog
        val columns = find(area.window!!.decorView, NumberPicker::class.java)
        // The area picker's first two columns start at the province and city matching the resolved
        // location.
        assertEquals(listOf("广东省", "深圳市"), columns.take(2).map { it.displayedValues[it.value] })
        click(area.getButton(AlertDialog.BUTTON_POSITIVE))
        // The three parts are joined by a single backslash (the Kotlin literal "\\"), with the
        // third column left at its first entry.
        assertEquals("广东省\\深圳市\\" + columns[2].displayedValues[0], text(self, R.id.self_address))
        // An ID number whose final check character is X is accepted here.
        type(self, R.id.self_idcard, "11010519491231002X")
        type(self, R.id.self_wx_number, "liming85")
        type(self, R.id.self_family_address, "南山区科技园")
        type(self, R.id.self_job, "教师")
        // title_other is the save action; the screen finishes once the server accepts the change.
        click(self, R.id.title_other)
        waitUntil { self.isFinishing }
        // The saved name is also cached locally under userName.
        assertEquals("李明", mmkv.decodeString("userName"))
        val saved = userInfo(me)
        // Sex is stored as a word on the server, here the one chosen through is_weman.
        assertEquals("女", saved["sex"].asString)
        assertEquals("教师", saved["job"].asString)
        val again = open(SelfInfoActivity::class.java)
        waitUntil { text(again, R.id.self_name) == "李明" }
        // A fresh screen reloads every field from the server, including the address text produced
        // above.
        assertEquals(listOf("1985-03-08", text(self, R.id.self_address), "11010519491231002X", "liming85", "南山区科技园"),
            listOf(R.id.self_birthday, R.id.self_address, R.id.self_idcard, R.id.self_wx_number, R.id.self_family_address).map { text(again, it) })
        assertEquals("女", again.sex)
    }

    @Test
    fun profileRefusesNoNameAndBadIdCardAndAsksBeforeDroppingChanges() {
        val me = login()
        val self = open(SelfInfoActivity::class.java)
        waitUntil { text(self, R.id.self_phone) == phone }
        click(self, R.id.title_other)
        // With no name, saving stops at the name check before anything else is validated.
        waitUntil { toast() == "请输入姓名" }
        type(self, R.id.self_name, "李明")
        // This number differs from the one accepted in the previous test only in its last
        // character, and it must be refused.
        type(self, R.id.self_idcard, "110105194912310021")
        click(self, R.id.title_other)
        waitUntil { toast() == "请输入正确的身份证号" }
        assertFalse(self.isFinishing)
        // Nothing reached the server; the stored name is still empty.
        assertEquals("", userInfo(me)["name"].asString)
        // Backing out with unsaved edits asks first instead of finishing.
        click(self, R.id.title_back)
        assertFalse(self.isFinishing)
        // Confirming the prompt discards the edits and finishes the screen.
        confirm()
        assertTrue(self.isFinishing)
    }

    @Test
    fun avatarIsPickedShrunkUploadedAndStored() {
        val me = login()
        val self = open(SelfInfoActivity::class.java)
        waitUntil { text(self, R.id.self_phone) == phone }
        click(self, R.id.self_head)
        val photo = picture()
        // The picker result starts the shrink-and-upload step; success is announced by the toast
        // awaited next.
        pick(self, photo)
        waitUntil { toast() == "头像上传成功" }
        val avatar = userInfo(me)["avatar"].asString
        // The avatar path that the server stores is also cached locally.
        assertEquals(avatar, mmkv.decodeString("avatar"))
        // The path is served by the stub server on port 8087, at the host named by the jidian.host
        // system property.
        val bytes = fetch("http://${System.getProperty("jidian.host")}:8087$avatar").use { it.body()!!.bytes() }
        // The downloaded picture is non-empty and smaller than the source file, which shows it was
        // shrunk before upload.
        assertTrue(bytes.size in 1 until File(photo).length())
    }

    @Test
    fun settingsShowAndClearTheCacheAndOpenTheNotificationSettings() {
        login()
        // Puts 20,480 bytes into a cache subdirectory, so the displayed size is non-zero and ends
        // in K.
        File(app.cacheDir, "image_cache").apply { mkdirs(); File(this, "a.jpg").writeBytes(ByteArray(20480)) }
        val controller = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val settings = controller.get()
        assertTrue(text(settings, R.id.clear_cache).endsWith("K"))
        assertEquals("已开启", text(settings, R.id.is_notify))
        click(settings, R.id.clear_cache)
        assertEquals("0K", text(settings, R.id.clear_cache))
        // After clearing, cacheDir has no entries at all, so the subdirectory itself is gone too.
        assertEquals(0, app.cacheDir.listFiles()!!.size)
        // Notifications are turned off only after the first reading, so the click below opens the
        // app's details page in the system settings.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        click(settings, R.id.is_notify)
        val details = next(settings)
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.action)
        assertEquals("package:com.gy.jidian", details.dataString)
        // Pausing and resuming makes the screen read the notification state again, and the label
        // switches to the off text.
        controller.pause().resume()
        assertEquals("已关闭", text(settings, R.id.is_notify))
        click(settings, R.id.update_pass)
        // Changing the password goes through phone verification first.
        assertEquals(VerPhoneActivity::class.java.name, next(settings).component!!.className)
    }

    @Test
    fun logOutClearsTheStoredLogInAndReturnsToLogIn() {
        login()
        val settings = open(SettingActivity::class.java)
        click(settings, R.id.login_out)
        confirm()
        val login = next(settings)
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // CLEAR_TASK drops the back stack, so the login screen cannot be backed out of.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(settings.isFinishing)
        // Account and password both read back as empty strings after log-out.
        assertEquals(listOf("", ""), listOf(mmkv.decodeString("account"), mmkv.decodeString("password")))
        assertFalse(mmkv.decodeBool("isLogin"))
    }

    @Test
    fun deletingTheAccountMakesTheServerForgetIt() {
        val me = login()
        // A bound wearer lets the test check that deletion removes it along with the account.
        val wearerId = wearer(me, "DEV3")
        val settings = open(SettingActivity::class.java)
        click(settings, R.id.delete_account)
        confirm()
        waitUntil { toast() == "注销成功" }
        assertEquals(LoginActivity::class.java.name, next(settings).component!!.className)
        assertEquals("", mmkv.decodeString("account"))
        // These checks rely on call throwing when the server refuses, which runCatching turns into
        // a failure result. Login, user info and the wearer lookup must all fail.
        assertTrue(runCatching { call("user/login", "account" to phone, "password" to "abc123") }.isFailure)
        assertTrue(runCatching { userInfo(me) }.isFailure)
        assertTrue(runCatching { call("userWearer/getWearer", "wearerId" to wearerId) }.isFailure)
    }

    @Test
    fun passwordIsChangedAfterTheSmsCode() {
        val me = login()
        val verify = open(VerPhoneActivity::class.java)
        // The masked form keeps the first three and last four digits.
        assertEquals("139****0001", text(verify, R.id.vphone_phone))
        click(verify, R.id.vphone_get_code)
        // isSend turns true once the code request has gone out; StubServer.lastCode then returns
        // the code sent to that phone.
        waitUntil { verify.isSend }
        type(verify, R.id.vphone_code, StubServer.lastCode(phone))
        click(verify, R.id.title_other)
        val toUpdate = next(verify)
        // The verified user's id travels to the password screen as an extra.
        assertEquals(me, toUpdate.getStringExtra("userId"))
        val update = open(UpdatePassActivity::class.java, toUpdate)
        type(update, R.id.new_pass, "xyz789")
        type(update, R.id.new_pass_again, "xyz789")
        click(update, R.id.title_other)
        waitUntil { update.isFinishing }
        assertEquals("修改成功", toast())
        // Logging in with the new password must not throw.
        call("user/login", "account" to phone, "password" to "xyz789")
    }

    @Test
    fun passwordChangeRefusesMissingOrWrongCodeAndBadPasswords() {
        login()
        val verify = open(VerPhoneActivity::class.java)
        // An empty code is refused before any code has been requested.
        click(verify, R.id.title_other)
        assertEquals("请输入验证码", toast())
        click(verify, R.id.vphone_get_code)
        waitUntil { verify.isSend }
        // A three-digit code is refused on length, with the toast awaited next.
        type(verify, R.id.vphone_code, "123")
        click(verify, R.id.title_other)
        waitUntil { toast() == "请输入6位验证码" }
        // Picks a six-digit code that is certain to differ from the one actually sent.
        type(verify, R.id.vphone_code, if (StubServer.lastCode(phone) == "000000") "111111" else "000000")
        click(verify, R.id.title_other)
        waitUntil { toast() == "验证码错误" }
        // A wrong code starts no further screen.
        assertEquals(null, shadowOf(verify).peekNextStartedActivity())
        // Opened directly with a placeholder id; every case below is refused, so the server is
        // never asked.
        val update = open(UpdatePassActivity::class.java, Intent().putExtra("userId", "1"))
        // A single space counts as empty, the two entries must match, and seven letters with no
        // digit fail the format rule.
        for ((pass, again, message) in listOf(Triple(" ", " ", R.string.password_is_null),
                Triple("xyz789", "xyz788", R.string.password_inconsistent), Triple("abcdefg", "abcdefg", R.string.password_format_errow))) {
            type(update, R.id.new_pass, pass)
            type(update, R.id.new_pass_again, again)
            click(update, R.id.title_other)
            assertEquals(update.getString(message), toast())
        }
        assertFalse(update.isFinishing)
        // The original password still works, so nothing was changed.
        call("user/login", "account" to phone, "password" to "abc123")
    }

    @Test
    fun aboutUsOpensItsPagesAndChecksForAnUpdate() {
        val about = open(AboutUsActivity::class.java)
        // Each entry opens WebActivity on a page served by the stub server.
        for ((id, page) in listOf(R.id.company_profile to "company", R.id.product_profile to "product", R.id.fwxy to "word1", R.id.yszc to "word2")) {
            click(about, id)
            val web = open(WebActivity::class.java, next(about))
            val url = shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
            assertEquals("http://${System.getProperty("jidian.host")}:8087/file/jidian/pages/$page.html", url)
            // The loaded address must also answer successfully when fetched.
            assertTrue(fetch(url).use { it.isSuccessful })
        }
        click(about, R.id.feed_back)
        assertEquals(FeedBackActivity::class.java.name, next(about).component!!.className)
        click(about, R.id.update_apk)
        // With no newer release on the server, the check reports that the app is up to date.
        waitUntil { toast() == "最新版本，无需更新" }
        // Publishes versionCode 2, which the next check treats as newer than the installed app.
        call("operator/apkInfo", "versionCode" to "2", "versionName" to "1.1.0", "modifyContent" to "修复问题")
        click(about, R.id.update_apk)
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        // The dialog title carries the published versionName.
        assertEquals("发现新版本 1.1.0", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).title)
    }

    @Test
    fun feedbackWithThreePicturesIsSentAndStored() {
        val me = login()
        val feedback = open(FeedBackActivity::class.java)
        val images = feedback.findViewById<RecyclerView>(R.id.image_list)
        // Sending with no text is refused before the picture list matters.
        click(feedback, R.id.title_other_text)
        assertEquals("请填写反馈说明", toast())
        // The list starts as a single add cell.
        waitUntil { images.childCount == 1 }
        click(images.getChildAt(0).findViewById(R.id.feed_add))
        pick(feedback, picture(), picture())
        // Two picked pictures plus the add cell make three children.
        waitUntil { images.childCount == 3 }
        click(images.getChildAt(2).findViewById(R.id.feed_add))
        val photo = picture()
        pick(feedback, photo)
        // The third picture fills the last slot and the add cell disappears, so three pictures is
        // the limit.
        waitUntil { images.childCount == 3 && images.getChildAt(2).findViewById<View>(R.id.feed_add) == null }
        type(feedback, R.id.fb_content, "定位有时不准")
        // The counter reads 6 because the entered text is six characters long, against a limit of
        // 200.
        assertEquals("6/200", text(feedback, R.id.num))
        type(feedback, R.id.fb_contact, "liming@example.com")
        click(feedback, R.id.title_other_text)
        waitUntil { feedback.isFinishing }
        assertTrue(toast().startsWith("您的反馈我们已经收到"))
        // Exactly one feedback is stored, carrying the user id, the text and the contact.
        val stored = JsonParser.parseString(call("operator/feedbacks")).asJsonArray.single().asJsonObject
        assertEquals(listOf(me, "定位有时不准", "liming@example.com"), listOf("userId", "content", "contact").map { stored[it].asString })
        val pictures = stored["pictures"].asJsonArray.map { it.asString }
        assertEquals(3, pictures.size)
        // The third stored picture downloads smaller than its source file, so each picture is
        // shrunk before upload.
        assertTrue(fetch("http://${System.getProperty("jidian.host")}:8087" + pictures[2]).use { it.body()!!.bytes().size } in 1 until File(photo).length())
    }
}
