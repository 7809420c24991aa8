/*
 * Drives screens that no navigation path opens, each built directly by Robolectric with the extras
 * it reads, against the stub server that the inherited ServerTest helpers sign up to, call and
 * stop or start. Tests seed server state through call and set the signed-in user in App.user or in
 * MMKV. They then act through views and MaterialDialog buttons, wait on toasts, visibility or
 * finishing, and cross-check the server's records by calling it again. The main looper is idled
 * after setup, so work posted during creation has run before the first assertion; server replies
 * are awaited with waitUntil.
 */
package com.gy.jidian.dormant

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.list.getRecyclerView
import com.google.gson.JsonParser
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.ServerTest
import com.gy.jidian.http.bean.User
import com.gy.jidian.ui.activity.DeviceManagerActivity
import com.gy.jidian.ui.activity.DeviceWifiConfActivity
import com.gy.jidian.ui.activity.HistoryActivity
import com.gy.jidian.ui.activity.MineActivity
import com.gy.jidian.ui.activity.SettingActivity
import com.gy.jidian.ui.activity.UpdatePassActivity
import com.gy.jidian.ui.activity.VerifyPhoneActivity
import com.gy.jidian.ui.activity.VerifyPhoneBySmsCodeActivity
import com.gy.jidian.ui.activity.new_.FamilyDetailActivity
import com.gy.jidian.ui.activity.new_.FamilyQRCodeActivity
import com.gy.jidian.ui.activity.new_.FamilyScanActivity
import com.gy.jidian.ui.activity.new_.RechargeCenterActivity
import com.gy.jidian.ui.activity.v2.LoginActivity
import com.gy.jidian.ui.fragment.MainHistoryFragment
import com.tencent.mmkv.MMKV
import com.uuzuche.lib_zxing.activity.CodeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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

/** The screens no navigation reaches, started as their code expects. */
class DormantScreensTest : ServerTest() {

    /**
     * Builds, creates, starts and resumes the activity with the given intent, then drains the main
     * looper so anything posted during those callbacks has run. The default intent carries no
     * extras, so screens that read extras must be handed an intent that has them.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown. The id must exist in the
     * activity, because a null from findViewById throws here.
     */
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Acts on whatever dialog was shown last, which must be a MaterialDialog, so it has to follow
     * the click that opens the confirmation.
     */
    private fun dialogButton(which: WhichButton) = click((ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(which))

    /** Registers and signs in as the app keeps it: App.user. */
    private fun signIn(phone: String, name: String = ""): String {
        // Every account here uses the password abc123, which the password test later types as the
        // old password.
        val id = signUp(phone, "abc123")
        // Screens read the signed-in user from App.user, so setting it is the whole sign-in. The
        // avatar stays empty until an upload succeeds, which mineUploadsAvatarAndRenames asserts.
        App.user = User(id, name, "abc123", phone, "")
        return id
    }

    /**
     * Parses a server reply into a Gson tree so tests can read fields of objects or arrays.
     */
    private fun json(s: String) = JsonParser.parseString(s)

    /** A wearer in a family of [userId] with device D1 and one guard address; returns the wearer id. */
    private fun wearer(userId: String): String {
        // The reply to userWearer/add is a JSON object whose id field becomes the wearer id for
        // the two calls below.
        val id = json(call("userWearer/add", "userId" to userId, "name" to "奶奶", "phone" to "13911112222")).asJsonObject["id"].asString
        call("userWearer/bindDevice", "wearerId" to id, "deviceId" to "D1")
        // One guard with radius 100 at fixed coordinates; the detail and recharge screens later
        // list it in their guard lists.
        call("guard/add", "userId" to userId, "wearerId" to id, "address" to "西湖区文三路1号", "guardName" to "家",
            "lat" to "30.27", "lng" to "120.15", "protectRadius" to "100", "isProtect" to "1")
        return id
    }

    @Test
    fun mineUploadsAvatarAndRenames() {
        val id = signIn("13900000001", "老王")
        val mine = open(MineActivity::class.java)
        assertEquals("老王", text(mine, R.id.username))
        val png = File(RuntimeEnvironment.getApplication().cacheDir, "me.png")
        // The picked file holds 64 bytes, 0 through 63. The test only checks that its upload
        // reaches the server, not what the picture shows.
        png.writeBytes(ByteArray(64) { it.toByte() })

        // with the server gone neither the upload nor the save takes, and the waiting dialog closes each time
        StubServer.stop()
        click(mine, R.id.head)
        // The picker's answer is delivered as RESULT_OK with the chosen path under select_result,
        // the key the screen reads for picked images.
        shadowOf(mine).receiveResult(next(mine), Activity.RESULT_OK, Intent().putStringArrayListExtra("select_result", arrayListOf(png.path)))
        // getLatestDialog may be null before any dialog was shown, hence the null-safe check;
        // isShowing false means the waiting dialog opened for the upload has closed again.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == false }
        type(mine, R.id.username, "小王")
        click(mine, R.id.save)
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        // Both failed requests leave the local user without an avatar and the screen open; the two
        // facts are paired into one assertion.
        assertEquals("" to false, App.user!!.avatar to mine.isFinishing)
        StubServer.start()

        click(mine, R.id.head)
        val pick = next(mine)
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, Intent().putStringArrayListExtra("select_result", arrayListOf(png.path)))
        // The upload answers asynchronously. The local avatar becomes non-empty only after the
        // server replies, and it must then equal the avatar the server stored for the user.
        waitUntil { App.user!!.avatar.isNotEmpty() }
        assertEquals(App.user!!.avatar, json(call("user/getUserInfo", "userId" to id)).asJsonObject["avatar"].asString)

        type(mine, R.id.username, "")
        click(mine, R.id.save)
        // An empty name is refused locally with a toast, before any request.
        assertEquals("存在问题数据，请核实后提交", toast())
        type(mine, R.id.username, "小王")
        click(mine, R.id.save)
        // A valid name finishes the screen once the server confirms it, and the server's record
        // then carries the new name.
        waitUntil { mine.isFinishing }
        assertEquals("修改成功", toast())
        assertEquals("小王", json(call("user/getUserInfo", "userId" to id)).asJsonObject["name"].asString)
    }

    @Test
    fun firstSettingsOpenPasswordCheckUpdateAndLogOut() {
        // Settings reads the account and the login flag from the default MMKV store, so seeding
        // them makes the screen act as signed in without a server sign-up.
        MMKV.defaultMMKV()!!.apply { encode("account", "13900000002"); encode("isLogin", true) }
        val settings = open(SettingActivity::class.java)
        assertEquals("设置", text(settings, R.id.title_text))
        click(settings, R.id.update_pass)
        assertEquals(UpdatePassActivity::class.java.name, next(settings).component!!.className)

        click(settings, R.id.update_apk)
        // The update check answers asynchronously, so the toast is awaited rather than read at
        // once.
        waitUntil { toast() == "最新版本，无需更新" }

        click(settings, R.id.logout)
        // Logging out asks for confirmation. The positive button clears the stored account to an
        // empty string, sets isLogin false, opens the login screen and finishes settings, each
        // checked below.
        dialogButton(WhichButton.POSITIVE)
        assertEquals(LoginActivity::class.java.name, next(settings).component!!.className)
        assertTrue(settings.isFinishing)
        assertEquals("", MMKV.defaultMMKV()!!.decodeString("account"))
        assertFalse(MMKV.defaultMMKV()!!.decodeBool("isLogin"))
    }

    @Test
    fun firstPasswordScreenSavesNewPassword() {
        signIn("13900000003")
        // The password screen takes the account from MMKV rather than from App.user, so both are
        // set to the same phone.
        MMKV.defaultMMKV()!!.encode("account", "13900000003")
        val screen = open(UpdatePassActivity::class.java)
        click(screen, R.id.update)
        // With every field empty the screen refuses before comparing anything.
        assertEquals("请填写完成后提交", toast())
        type(screen, R.id.old_pass, "abc123")
        type(screen, R.id.new_pass, "new456")
        type(screen, R.id.new_pass_again, "new457")
        click(screen, R.id.update)
        // Mismatched new passwords are caught locally, before the old one is checked.
        assertEquals("两次输入的密码不一致", toast())
        type(screen, R.id.new_pass_again, "new456")
        type(screen, R.id.old_pass, "abc124")
        click(screen, R.id.update)
        // A wrong old password reaches the server, whose refusal is shown as a toast and leaves
        // the screen open.
        waitUntil { toast() == "账号或密码错误" }
        assertFalse(screen.isFinishing)
        type(screen, R.id.old_pass, "abc123")
        click(screen, R.id.update)
        waitUntil { screen.isFinishing }
        assertEquals("修改成功", toast())
        call("user/login", "account" to "13900000003", "password" to "new456")
    }

    @Test
    fun verifyPhoneFallsBackToSmsWay() {
        // The action extra tells the screen which flow it serves, and it is passed unchanged to
        // the SMS screen, as the last assertion checks.
        val verify = open(VerifyPhoneActivity::class.java, Intent().putExtra("action", VerifyPhoneActivity.TO_REGISTER))
        type(verify, R.id.verify_phone, "1390000")
        click(verify, R.id.verify_onekey)
        // Seven digits fail the 11-digit check before any one-key attempt.
        assertEquals("请输入11位有效手机号进行验证", toast())
        type(verify, R.id.verify_phone, "13900000004")
        click(verify, R.id.verify_onekey)
        // Here the one-key route reports itself unavailable, so the SMS link is the way forward.
        assertEquals("本机号码一键认证不可用", toast())
        click(verify, R.id.verify_to_smscode)
        val sms = next(verify)
        assertEquals(VerifyPhoneBySmsCodeActivity::class.java.name, sms.component!!.className)
        assertEquals(VerifyPhoneActivity.TO_REGISTER, sms.getIntExtra("action", 0))
    }

    @Test
    fun deviceManagerBindsSwitchesModeOpensWifiAndDeletes() {
        val id = signIn("13900000005")
        val manager = open(DeviceManagerActivity::class.java)
        // A new account has no device, so once the device list loads the bind panel shows and the
        // info panel stays hidden.
        waitUntil { shown(manager, R.id.bind) && !shown(manager, R.id.info) }

        click(manager, R.id.bind_device)
        val scan = next(manager)
        assertEquals(FamilyScanActivity::class.java.name, scan.component!!.className)
        // The scan answer comes back under SCAN_RESULT as the plain device id. Binding D100
        // switches to the info panel showing normal mode and no Wi-Fi set up.
        shadowOf(manager).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "D100"))
        waitUntil { shown(manager, R.id.info) }
        assertEquals("绑定成功", toast())
        assertEquals("正常模式", text(manager, R.id.device_work_mode))
        assertEquals("未配网", text(manager, R.id.device_wifi_state))

        click(manager, R.id.device_work_mode_change)
        // Switching mode flips the label to energy-saving and stores workModel 1 for the account's
        // first device on the server.
        waitUntil { text(manager, R.id.device_work_mode) == "节能模式" }
        assertEquals("1", json(call("device/deviceList", "userId" to id)).asJsonArray[0].asJsonObject["workModel"].asString)

        click(manager, R.id.device_wifi_manager)
        val wifi = next(manager)
        assertEquals(DeviceWifiConfActivity::class.java.name, wifi.component!!.className)
        // The Wi-Fi screen receives the bound device's id in the deviceId extra.
        assertEquals("D100", wifi.getStringExtra("deviceId"))

        click(manager, R.id.title_del)
        // Deleting needs confirmation. Afterwards the server's device list is the empty JSON array
        // and the bind panel is back.
        dialogButton(WhichButton.POSITIVE)
        waitUntil { shown(manager, R.id.bind) && !shown(manager, R.id.info) }
        assertEquals("[]", call("device/deviceList", "userId" to id))
    }

    @Test
    fun wifiSetUpListsNetworksAndSendsTheChosenOne() {
        val id = signIn("13900000006")
        call("device/bindDevice", "userId" to id, "deviceId" to "D7")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val wifiManager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Four scan results: 家里 twice, one with an empty SSID, and 公司. The list below shows two
        // rows, so the repeat and the blank name are left out.
        shadowOf(wifiManager).setScanResults(listOf("家里" to "[WPA2-PSK]", "家里" to "[WPA2-PSK]", "" to "[ESS]", "公司" to "[ESS]")
            .map { ScanResult().apply { SSID = it.first; capabilities = it.second } })

        // D7 was bound to this account above, so the server accepts a configuration for it.
        val conf = open(DeviceWifiConfActivity::class.java, Intent().putExtra("deviceId", "D7").putExtra("mac", ""))
        val list = conf.findViewById<RecyclerView>(R.id.wifi_list)
        assertEquals(2, list.adapter!!.itemCount)
        // Tapping a network opens a MaterialDialog with an input field for its password, and the
        // positive button sends the choice.
        click(list.findViewHolderForAdapterPosition(0)!!.itemView)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getInputField().setText("pw123456")
        dialogButton(WhichButton.POSITIVE)
        waitUntil { conf.isFinishing }
        // Success finishes the screen with a toast about the device's lights and marks isWifi 1 on
        // the server.
        assertEquals("设备正在配网过程中。绿灯表示配网成功，红灯表示配网失败。", toast())
        assertEquals("1", json(call("device/deviceList", "userId" to id)).asJsonArray[0].asJsonObject["isWifi"].asString)

        // D8 was never bound, so the server refuses; the screen stays open with a failure toast.
        val unknown = open(DeviceWifiConfActivity::class.java, Intent().putExtra("deviceId", "D8").putExtra("mac", ""))
        click(unknown.findViewById<RecyclerView>(R.id.wifi_list).findViewHolderForAdapterPosition(1)!!.itemView)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getInputField().setText("pw123456")
        dialogButton(WhichButton.POSITIVE)
        waitUntil { toast() == "配置失败，请检查您的网络情况" }
        assertFalse(unknown.isFinishing)
    }

    @Test
    fun historyShowsMonthsAndDaysAndScrollsToTappedMonth() {
        val id = signIn("13900000007")
        // wearer adds 奶奶 with device D1 and one guard; D1 is then also bound directly to the
        // account.
        wearer(id)
        val device = "D1" // the wearer's device, which the older device screen binds to the account HistoryActivity asks for
        call("device/bindDevice", "userId" to id, "deviceId" to device)
        // Four days across two months, each with two points 0.01 degrees of latitude apart. On a
        // sphere of radius about 6371 km that gap is about 1112 m, so each day adds 1112 m and
        // four days make 4448.
        for (day in listOf("2026-09-01", "2026-09-02", "2026-09-03", "2026-10-01")) {
            call("realtimeMap/userTrackPoint", "userId" to device, "lat" to "30.27", "lng" to "120.15", "createTime" to "$day 08:00:00")
            call("realtimeMap/userTrackPoint", "userId" to device, "lat" to "30.28", "lng" to "120.15", "createTime" to "$day 09:30:00")
        }

        val history = open(HistoryActivity::class.java)
        // days counts the distinct days that have points: four here.
        waitUntil { shown(history, R.id.history_list) && text(history, R.id.days) == "4" }
        assertEquals("4448", text(history, R.id.distance))
        // No step data is posted, so the step total stays 0.
        assertEquals("0", text(history, R.id.step))
        val months = history.findViewById<RecyclerView>(R.id.history_date)
        val days = history.findViewById<RecyclerView>(R.id.history_list)
        // Two month rows for the two months and four day rows; a day row shows its day of month
        // and that day's distance with one decimal.
        assertEquals(2, months.adapter!!.itemCount)
        assertEquals(4, days.adapter!!.itemCount)
        val first = days.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("1日", first.findViewById<TextView>(R.id.item_his_date).text.toString())
        assertEquals("1112.0", first.findViewById<TextView>(R.id.item_his_distance).text.toString())

        click(months.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.item_month))
        // Tapping the second month scrolls the day list so that row 1 is the first visible one.
        assertEquals(1, (days.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    @Test
    fun historyFragmentShowsEachWearersTotalsFromTheDevicesPoints() {
        val id = signIn("13900000012")
        wearer(id) // 奶奶, device D1
        val grandpa = json(call("userWearer/add", "userId" to id, "name" to "爷爷", "phone" to "13911113333")).asJsonObject["id"].asString
        call("userWearer/bindDevice", "wearerId" to grandpa, "deviceId" to "D2")
        // 奶奶's D1 gets points on one day and 爷爷's D2 on two days, each day two points 0.01 degrees
        // of latitude apart, about 1112 m.
        for ((device, day) in listOf("D1" to "2026-09-01", "D2" to "2026-09-01", "D2" to "2026-09-02")) {
            call("realtimeMap/userTrackPoint", "deviceId" to device, "lat" to "30.27", "lng" to "120.15", "createTime" to "$day 08:00:00")
            call("realtimeMap/userTrackPoint", "deviceId" to device, "lat" to "30.28", "lng" to "120.15", "createTime" to "$day 09:30:00")
        }

        // A bare FragmentActivity hosts the fragment; commitNow attaches it synchronously, so its
        // views exist before the waiting starts.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MainHistoryFragment()).commitNow()
        // The fragment starts on the first wearer: one day and 1112 m.
        waitUntil { text(host, R.id.history_change) == "奶奶" && text(host, R.id.days) == "1" }
        assertEquals("1112", text(host, R.id.distance))

        click(host, R.id.history_change)
        val members = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        waitUntil { members.childCount == 3 } // the two wearers, then the user himself
        // Row 1 is 爷爷. Choosing him reloads the totals from D2: two days, 2 × 1112 = 2224 m.
        click(members.getChildAt(1))
        waitUntil { text(host, R.id.history_change) == "爷爷" && text(host, R.id.days) == "2" }
        assertEquals("2224", text(host, R.id.distance))
    }

    @Test
    fun familyDetailShowsWearerDeviceAndGuardsAndUnbindsAndBinds() {
        val id = signIn("13900000008")
        val wearerId = wearer(id)
        // The detail screen reads wearerId and bindId as Int extras, so the server's string id is
        // converted; both get the same value here.
        val detail = open(FamilyDetailActivity::class.java,
            Intent().putExtra("wearerId", wearerId.toInt()).putExtra("bindId", wearerId.toInt()))
        waitUntil { text(detail, R.id.name) == "奶奶" }
        assertEquals("13911112222", text(detail, R.id.phone))
        assertEquals("迹点定位器 D1", text(detail, R.id.device_name))
        assertTrue(shown(detail, R.id.unbind))
        assertEquals(2, detail.findViewById<RecyclerView>(R.id.guard_list).adapter!!.itemCount)

        click(detail, R.id.title_share)
        val qr = next(detail)
        assertEquals(FamilyQRCodeActivity::class.java.name, qr.component!!.className)
        // Sharing hands the QR screen the wearer id as a String, together with the wearer's name.
        assertEquals(wearerId, qr.getStringExtra("wearerId"))
        assertEquals("奶奶", qr.getStringExtra("wearerName"))

        click(detail, R.id.unbind)
        dialogButton(WhichButton.POSITIVE)
        waitUntil { toast() == "解绑成功" }
        // Unbinding resets the device label to the prompt and leaves the server's wearer with an
        // empty deviceId.
        assertEquals("暂未绑定设备，请添加", text(detail, R.id.device_name))
        assertEquals("", json(call("userWearer/getWearer", "wearerId" to wearerId)).asJsonObject["deviceId"].asString)

        click(detail, R.id.scan)
        // A scan result that is not JSON is refused with a toast. One of the form {"device": id}
        // binds that device to the wearer, as the following lines check.
        shadowOf(detail).receiveResult(next(detail), Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "no code"))
        waitUntil { toast() == "请扫描正确的二维码" }
        click(detail, R.id.scan)
        shadowOf(detail).receiveResult(next(detail), Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", """{"device":"D2"}"""))
        waitUntil { text(detail, R.id.device_name) == "迹点定位器 D2" }
        assertEquals("D2", json(call("userWearer/getWearer", "wearerId" to wearerId)).asJsonObject["deviceId"].asString)
    }

    @Test
    fun rechargeCenterShowsTheSameCardAndUnbinds() {
        val id = signIn("13900000009")
        val wearerId = wearer(id)
        // Takes the same extras as the detail screen and shows the same wearer card, device and
        // guard list.
        val center = open(RechargeCenterActivity::class.java,
            Intent().putExtra("wearerId", wearerId.toInt()).putExtra("bindId", wearerId.toInt()))
        assertEquals("充值中心", text(center, R.id.title_text))
        waitUntil { text(center, R.id.device_name) == "迹点定位器 D1" }
        assertEquals("奶奶", text(center, R.id.name))
        assertEquals(2, center.findViewById<RecyclerView>(R.id.guard_list).adapter!!.itemCount)

        click(center, R.id.add_gurad)
        // The add_gurad button leads to the wearer QR screen.
        assertEquals(FamilyQRCodeActivity::class.java.name, next(center).component!!.className)
        click(center, R.id.unbind)
        dialogButton(WhichButton.POSITIVE)
        waitUntil { toast() == "解绑成功" }
        // After unbinding, the scan button shows again for binding a new device.
        assertTrue(shown(center, R.id.scan))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun familyQrCodeShowsWearerCodeAndSavesIt() {
        // Native graphics mode gives real bitmaps, so the drawn QR code can be saved and decoded
        // again.
        val qr = open(FamilyQRCodeActivity::class.java, Intent().putExtra("wearerId", "5").putExtra("wearerName", "奶奶"))
        assertEquals("奶奶的二维码", text(qr, R.id.title_text))
        assertTrue(qr.findViewById<ImageView>(R.id.qrcode).drawable != null)
        click(qr, R.id.download)
        assertEquals("下载成功", toast())
        // The download lands in the app's external pictures directory, named after the title text
        // with .png.
        val saved = File(qr.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "奶奶的二维码.png")
        var code = ""
        // code is read right after this call, so the callback has to run before analyzeBitmap
        // returns; if decoding fails, code stays empty.
        CodeUtils.analyzeBitmap(saved.path, object : CodeUtils.AnalyzeCallback {
            override fun onAnalyzeSuccess(mBitmap: Bitmap?, result: String?) { code = result!! }
            override fun onAnalyzeFailed() {}
        })
        // The decoded text must be a run of digits, an equals sign and 5, the wearer id passed in.
        // The text itself is the assertion's failure message.
        assertTrue(code, code.matches(Regex("\\d+=5")))
    }
}
