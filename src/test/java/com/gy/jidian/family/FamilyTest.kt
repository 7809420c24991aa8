/*
 * Exercises the family screens end to end against the stub server: adding a wearer from a scanned
 * device QR picture, listing families, managing members, and sharing or joining through the family
 * QR code. QR pictures are generated with CodeUtils and written as PNG files. scanPicture feeds
 * them through the real scan screen's picture picker and forwards its result to the screen that
 * asked for it. Server state is seeded and checked with the inherited call and signUp helpers,
 * App.user decides who is signed in, and dialogs are read from the shown MaterialDialogs.
 */
package com.gy.jidian.family

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.donkingliang.imageselector.utils.ImageSelector
import com.google.gson.JsonParser
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.ServerTest
import com.gy.jidian.http.bean.User
import com.gy.jidian.ui.activity.MainActivity
import com.gy.jidian.ui.activity.WearerDeviceActivity
import com.gy.jidian.ui.activity.v2.FamilyAddActivity
import com.gy.jidian.ui.activity.v2.FamilyListActivity
import com.gy.jidian.ui.activity.v2.FamilyManagerActivity
import com.gy.jidian.ui.activity.v2.FamilyShareActivity
import com.uuzuche.lib_zxing.activity.CodeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File
import java.time.Duration

/** Families (ref/jobs.md E.25–E.33): the real screens against the replacement server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The WeChat SDK's classes carry no stack map frames; instrumenting them makes Robolectric compute the frames.
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
class FamilyTest : ServerTest() {

    @Before
    fun grant() {
        // Granted before every test for the camera scan and the picture-picking flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Every account uses password abc12345, and App.user takes the new id so later requests act as
     * this user. Calling it again switches the signed-in user, as
     * joinsFamilyByScanningItsQrFromPersonTab does.
     */
    private fun login(phone: String): String =
        signUp(phone, "abc12345").also { App.user = User(it, "", "abc12345", phone, "") }

    /** Creates a wearer with device [device] for [userId] on the server; returns its family id. */
    private fun wearer(userId: String, device: String): String {
        // Sex 2, with empty strings for age, height, weight and behaviorType. The new family is
        // taken as the last entry of the user's list, so this relies on the list ending with the
        // newest.
        call("deviceBind/bind", "deviceId" to device, "userId" to userId, "name" to "王奶奶", "phone" to "13900000000",
            "sex" to "2", "age" to "", "height" to "", "weight" to "", "behaviorType" to "")
        return families(userId).last().asJsonObject["id"].asString
    }

    /**
     * The reply parsed as a JSON array; tests count the user's families with size and single.
     */
    private fun families(userId: String) = JsonParser.parseString(call("family/familyList", "userId" to userId)).asJsonArray

    /**
     * Writes the bitmap to a fresh temp PNG and returns its path for the picker result.
     */
    private fun png(bitmap: Bitmap): String =
        File.createTempFile("qrcode", ".png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }.path

    /** From [host]'s scan button: the scan screen, its picture button, a picked picture at [path]; the scan result goes back to [host]. */
    private fun scanPicture(host: Activity, path: String, scanButton: () -> Unit): Activity {
        // The button must start the scan screen for a result. That request is read first, so the
        // scan screen can be built from its intent and its result routed back to the host.
        scanButton()
        val request = shadowOf(host).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST")
        val scan = Robolectric.buildActivity(Class.forName(request.intent.component!!.className) as Class<Activity>, request.intent).setup().get()
        // title_image opens the picture picker. Its request is answered with RESULT_OK and the
        // path under ImageSelector.SELECT_RESULT.
        click(scan.findViewById(R.id.title_image))
        val pick = shadowOf(scan).nextStartedActivityForResult
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, arrayListOf(path)))
        // Only a scan screen that finished after decoding has a result to return. When decoding
        // fails it stays open and the host receives nothing, as
        // addWearerRefusesMissingOrWrongInput checks.
        if (scan.isFinishing) shadowOf(host).receiveResult(request.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        // Returned so a caller can check whether the scan screen finished.
        return scan
    }

    /**
     * A 300 × 300 QR image of the text with no overlaid bitmap, saved as PNG.
     */
    private fun qr(text: String) = png(CodeUtils.createImage(text, 300, 300, null))

    /**
     * Keeps only the MaterialDialogs among all shown dialogs; dialog takes the last entry, the
     * most recently shown one.
     */
    private fun dialogs() = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>()

    private fun dialog() = dialogs().last()

    /**
     * The row views the RecyclerView has laid out, in child order.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }

    /**
     * Reads a TextView under any view, such as a row or a dialog's view, where the inherited
     * helper works on an activity.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun addsWearerFromDeviceQrPicture() {
        val me = login("13800000001")
        val add = Robolectric.buildActivity(FamilyAddActivity::class.java).setup().get()
        scanPicture(add, qr("{\"device\":\"D100\"}")) { click(add.findViewById(R.id.add_device)) }
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.is_bind).visibility)
        add.findViewById<EditText>(R.id.wearer_name).setText("王奶奶")
        add.findViewById<EditText>(R.id.wearer_phone).setText("13900000000")
        click(add.findViewById(R.id.sex_woman))
        add.findViewById<EditText>(R.id.wearer_age).setText("72")
        add.findViewById<EditText>(R.id.wearer_height).setText("158")
        add.findViewById<EditText>(R.id.wearer_weight).setText("52")
        // The behaviour options load asynchronously. Once three rows exist, rows 0 and 2 are
        // picked, which the server later holds as behaviorType 1,3.
        waitUntil { add.findViewById<RecyclerView>(R.id.rcyd_rv).childCount >= 3 }
        add.findViewById<RecyclerView>(R.id.rcyd_rv).apply { getChildAt(0).performClick(); getChildAt(2).performClick() }
        // The title's right-hand text submits; success finishes the screen with a toast.
        click(add.findViewById(R.id.title_other_text))
        waitUntil { add.isFinishing }
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        val family = families(me).single().asJsonObject
        assertEquals("王奶奶", family["familyName"].asString)
        val w = JsonParser.parseString(call("userWearer/getWearer", "wearerId" to family["id"].asString)).asJsonObject
        // The woman option is stored as sex 2, the rows at positions 0 and 2 as 1,3, and the
        // scanned device as deviceId.
        assertEquals("2|13900000000|1,3|D100", listOf("sex", "phone", "behaviorType", "deviceId").joinToString("|") { w[it].asString })
    }

    @Test
    fun addWearerRefusesMissingOrWrongInput() {
        val me = login("13800000001")
        // D7 is already bound to a wearer, which causes the server's refusal near the end.
        wearer(me, "D7")
        val add = Robolectric.buildActivity(FamilyAddActivity::class.java).setup().get()
        add.findViewById<EditText>(R.id.wearer_name).setText("王奶奶")
        add.findViewById<EditText>(R.id.wearer_phone).setText("13900000000")
        click(add.findViewById(R.id.title_other_text))
        // Name and phone without a scanned device are refused locally.
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast())
        // Neither a bare id nor JSON without a device key is accepted as a device code.
        for (wrong in listOf("D7", "{\"wearer\":\"D7\"}")) {
            scanPicture(add, qr(wrong)) { click(add.findViewById(R.id.add_device)) }
            assertEquals("请扫描正确的设备二维码", ShadowToast.getTextOfLatestToast())
        }
        // eraseColor(-1) fills the 200 × 200 bitmap with opaque white, so no code is found. The
        // scan screen reports a decode failure and stays open, and the host still shows no bound
        // device.
        val blank = png(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) })
        val scan = scanPicture(add, blank) { click(add.findViewById(R.id.add_device)) }
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast())
        assertFalse(scan.isFinishing)
        assertEquals(View.GONE, add.findViewById<View>(R.id.is_bind).visibility)
        scanPicture(add, qr("{\"device\":\"D7\"}")) { click(add.findViewById(R.id.add_device)) }
        add.findViewById<EditText>(R.id.wearer_phone).setText("1390000")
        click(add.findViewById(R.id.title_other_text))
        // A seven-digit phone fails the 11-digit check before any request.
        assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast())
        add.findViewById<EditText>(R.id.wearer_phone).setText("13900000000")
        click(add.findViewById(R.id.title_other_text))
        // The server refuses D7 as already bound; the screen stays open and no second family
        // appears.
        waitUntil { ShadowToast.getTextOfLatestToast() == "该设备已被绑定" }
        assertFalse(add.isFinishing)
        assertEquals(1, families(me).size())
        // With no signed-in user the submit is refused with a login prompt and the screen stays
        // open.
        App.user = null
        click(add.findViewById(R.id.title_other_text))
        waitUntil { ShadowToast.getTextOfLatestToast() == "请先登录" }
        assertFalse(add.isFinishing)
    }

    @Test
    fun wearerDeviceAddsWearerThenDevice() {
        val me = login("13800000001")
        val add = Robolectric.buildActivity(WearerDeviceActivity::class.java).setup().get()
        scanPicture(add, qr("{\"device\":\"D200\"}")) { click(add.findViewById(R.id.add_device)) }
        add.findViewById<EditText>(R.id.wearer_name).setText("李爷爷")
        add.findViewById<EditText>(R.id.wearer_phone).setText("13900000002")
        click(add.findViewById(R.id.title_other_text))
        // The first submit saves the wearer and the device, and the title button then reads 编辑.
        // Pressing it enters edit mode, labelled 完成.
        waitUntil { text(add.window.decorView, R.id.title_other_text) == "编辑" }
        click(add.findViewById(R.id.title_other_text))
        assertEquals("完成", text(add.window.decorView, R.id.title_other_text))
        // Lets main-looper work delayed by up to one second run before the server is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Exactly one family exists, named after the wearer, and its wearer record holds D200.
        val family = families(me).single().asJsonObject
        assertEquals("李爷爷", family["familyName"].asString)
        val w = JsonParser.parseString(call("userWearer/getWearer", "wearerId" to family["id"].asString)).asJsonObject
        assertEquals("D200", w["deviceId"].asString)
    }

    @Test
    fun familyListOpensManagerAndAddScreens() {
        val me = login("13800000001")
        val familyId = wearer(me, "D1")
        // The list opens with the server stopped, so its load fails and the list stays hidden.
        StubServer.stop()
        val controller = Robolectric.buildActivity(FamilyListActivity::class.java).setup()
        val list = controller.get()
        val rv = list.findViewById<RecyclerView>(R.id.family_view)
        waitUntil { rv.visibility == View.GONE }
        StubServer.start()
        // Pausing and resuming loads the families again once the server is back.
        controller.pause().resume()
        // Two rows: the family, and an add row holding btn_add.
        waitUntil { rv.visibility == View.VISIBLE && rv.childCount == 2 }
        assertEquals("王奶奶", text(rv.getChildAt(0), R.id.home_name))
        click(rv.getChildAt(0))
        val manager = shadowOf(list).nextStartedActivity
        assertEquals(FamilyManagerActivity::class.java.name, manager.component!!.className)
        // Tapping a family opens its manager with the family id in the familyId extra.
        assertEquals(familyId, manager.getStringExtra("familyId"))
        click(rv.getChildAt(1).findViewById(R.id.btn_add))
        assertEquals(FamilyAddActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        // The screen's own add_device button opens the wearer-then-device screen.
        click(list.findViewById(R.id.add_device))
        assertEquals(WearerDeviceActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    /**
     * Opens the manager for the given family id, with the fixed name 王奶奶 as the familyName extra.
     */
    private fun manager(familyId: String) = Robolectric.buildActivity(FamilyManagerActivity::class.java,
        Intent().putExtra("familyId", familyId).putExtra("familyName", "王奶奶")).setup().get()

    /** Admin [a] with member [b] in one family; returns the family id. */
    private fun familyOfTwo(a: String, b: String): String =
        wearer(a, "D1").also { call("family/addUserFamily", "userId" to b, "familyId" to it, "tamp" to "1") }

    @Test
    fun managerShowsAdminAndMembers() {
        val b = signUp("13800000002", "abc12345")
        val familyId = familyOfTwo(login("13800000001"), b)
        val m = manager(familyId)
        val rv = m.findViewById<RecyclerView>(R.id.member_list)
        // The member list holds only b, while the signed-in admin a appears in the header with its
        // tag shown.
        waitUntil { rv.childCount == 1 }
        assertEquals("13800000001", text(m.window.decorView, R.id.item_family_v2_name))
        assertEquals(View.VISIBLE, m.findViewById<View>(R.id.item_family_v2_tag).visibility)
        assertEquals("13800000002", text(rv.getChildAt(0), R.id.family_member_phone))
    }

    @Test
    fun remarkSetThroughInputDialog() {
        val b = signUp("13800000002", "abc12345")
        val m = manager(familyOfTwo(login("13800000001"), b))
        val rv = m.findViewById<RecyclerView>(R.id.member_list)
        waitUntil { rv.childCount == 1 }
        click(rv.getChildAt(0))
        // Tapping a member opens the remark input. Confirming stores the remark, and the reloaded
        // row shows it as the member's name.
        dialog().getInputField().setText("小明")
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        waitUntil { rv.childCount == 1 && text(rv.getChildAt(0), R.id.family_member_name) == "小明" }
    }

    private fun swipeAndTapMenu(rv: RecyclerView, row: View) {
        // Every touch sits at the row's vertical centre in the RecyclerView's coordinates, and all
        // share one timestamp.
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        fun ev(action: Int, x: Float) = rv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        // A press 10 px from the right edge, dragged left to 200 px in two moves and released,
        // swipes the row open. The following tap 25 px from the right edge lands where the
        // revealed menu button sits.
        ev(MotionEvent.ACTION_DOWN, row.right - 10f)
        ev(MotionEvent.ACTION_MOVE, row.right - 60f)
        ev(MotionEvent.ACTION_MOVE, row.right - 200f)
        ev(MotionEvent.ACTION_UP, row.right - 200f)
        ev(MotionEvent.ACTION_DOWN, row.right - 25f)
        ev(MotionEvent.ACTION_UP, row.right - 25f)
        // Runs what the tap posted, such as the confirmation dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun adminRemovesMemberThroughSwipeMenu() {
        val b = signUp("13800000002", "abc12345")
        val a = login("13800000001")
        val familyId = familyOfTwo(a, b)
        val m = manager(familyId)
        val rv = m.findViewById<RecyclerView>(R.id.member_list)
        waitUntil { rv.childCount == 1 }
        swipeAndTapMenu(rv, rv.getChildAt(0))
        // The menu asks for confirmation. Accepting removes b from the family on the server, while
        // a keeps it.
        assertEquals("是否确认删除此家庭成员？", text(dialog().view, com.afollestad.materialdialogs.R.id.md_text_message))
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        waitUntil { rv.childCount == 0 }
        assertEquals(0, families(b).size())
        assertEquals(1, families(a).size())
    }

    @Test
    fun memberCannotRemoveNorRemarkHimselfAndRemarkIsCapped() {
        val a = signUp("13800000001", "abc12345")
        val c = signUp("13800000003", "abc12345")
        // login signs in the second user as a plain member of a's family; c joins as another
        // member.
        val familyId = familyOfTwo(a, login("13800000002"))
        call("family/addUserFamily", "userId" to c, "familyId" to familyId, "tamp" to "1")
        val m = manager(familyId)
        val rv = m.findViewById<RecyclerView>(R.id.member_list)
        waitUntil { rv.childCount == 2 }
        // The signed-in member's row is found by phone, so no row order is assumed.
        val self = rows(rv).first { text(it, R.id.family_member_phone) == "13800000002" }
        // Without the admin's swipe menu the gesture is a plain tap on the row: the remark dialog, not removal.
        swipeAndTapMenu(rv, rows(rv).first { it != self })
        // Only one dialog exists: the remark dialog for the other member.
        assertEquals(listOf("设置备注"), dialogs().map { text(it.view, com.afollestad.materialdialogs.R.id.md_text_title) })
        click(self)
        // Tapping one's own row opens nothing new.
        assertEquals(1, dialogs().size)
        // admin_info opens a remark input as well. Its positive button is disabled at 11
        // characters and enabled at 10, so remarks are capped at 10.
        click(m.findViewById(R.id.admin_info))
        dialog().getInputField().setText("12345678901")
        assertFalse(dialog().getActionButton(WhichButton.POSITIVE).isEnabled)
        dialog().getInputField().setText("1234567890")
        assertTrue(dialog().getActionButton(WhichButton.POSITIVE).isEnabled)
        // Nobody was removed: the family's user list still has three entries.
        assertEquals(3, JsonParser.parseString(call("family/familyUserList", "familyId" to familyId, "userId" to c)).asJsonArray.size())
    }

    @Test
    fun shareShowsFamilyQrAndOffersItToWeChat() {
        val familyId = wearer(login("13800000001"), "D1")
        val share = Robolectric.buildActivity(FamilyShareActivity::class.java,
            Intent().putExtra("familyId", familyId).putExtra("familyName", "王奶奶")).setup().get()
        val qr = share.findViewById<ImageView>(R.id.qrcode)
        // The QR bitmap is set once the family code request returns.
        waitUntil { qr.drawable is BitmapDrawable }
        var decoded = ""
        // The shown bitmap is saved as PNG and decoded; decoded is read right after, so the
        // callback has to run before analyzeBitmap returns.
        CodeUtils.analyzeBitmap(png((qr.drawable as BitmapDrawable).bitmap), object : CodeUtils.AnalyzeCallback {
            override fun onAnalyzeSuccess(mBitmap: Bitmap?, result: String) { decoded = result }
            override fun onAnalyzeFailed() {}
        })
        // The code is JSON carrying the family id and a non-empty temp value.
        assertEquals(familyId, JsonParser.parseString(decoded).asJsonObject["familyId"].asString)
        assertTrue(JsonParser.parseString(decoded).asJsonObject["temp"].asString.isNotEmpty())
        click(share.findViewById(R.id.share))
        // Sending fails inside the SDK, which logs a message starting with sendReq failed, and no
        // activity is started.
        waitUntil { ShadowLog.getLogs().any { it.msg.startsWith("sendReq failed") } }
        assertNull(shadowOf(share).nextStartedActivity)
    }

    @Test
    fun joinsFamilyByScanningItsQrFromPersonTab() {
        val a = login("13800000001")
        val familyId = wearer(a, "D1")
        val share = Robolectric.buildActivity(FamilyShareActivity::class.java, Intent().putExtra("familyId", familyId).putExtra("familyName", "王奶奶")).setup().get()
        // The admin's real family code is captured as a picture before switching to b.
        waitUntil { share.findViewById<ImageView>(R.id.qrcode).drawable is BitmapDrawable }
        val picture = png((share.findViewById<ImageView>(R.id.qrcode).drawable as BitmapDrawable).bitmap)
        val b = login("13800000002")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The person tab holds the scan button.
        click(main.findViewById(R.id.btn_main_mine))
        // A code carrying familyId alone is refused.
        scanPicture(main, qr("{\"familyId\":\"$familyId\"}")) { click(main.findViewById(R.id.scan)) }
        waitUntil { ShadowToast.getTextOfLatestToast() == "请扫描正确的二维码" }
        // The picture of the shared code joins b to the family, and the person tab's family count
        // becomes 1.
        scanPicture(main, picture) { click(main.findViewById(R.id.scan)) }
        waitUntil { ShadowToast.getTextOfLatestToast() == "您已成功成为家庭的一员" }
        waitUntil { text(main.window.decorView, R.id.main_family_num) == "1" }
        click(main.findViewById(R.id.btn_main_home))
        val home = main.findViewById<RecyclerView>(R.id.home_view)
        // The home tab then lists the family and an add row.
        waitUntil { home.visibility == View.VISIBLE && home.childCount == 2 }
        assertEquals("王奶奶", text(home.getChildAt(0), R.id.home_name))
        assertEquals("王奶奶", families(a).single().asJsonObject["familyName"].asString)
        // Both users now have the same single family.
        assertEquals(familyId, families(b).single().asJsonObject["id"].asString)
    }
}
