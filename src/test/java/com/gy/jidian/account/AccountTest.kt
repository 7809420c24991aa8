/*
 * Drives the account screens under Robolectric against StubServer: each test opens activities with
 * open, types and clicks through ServerTest's helpers, and follows each started screen by handing
 * next's intent to the following open. Server replies arrive on OkHttp threads, so checks that
 * depend on them sit inside waitUntil, while refusals from the app's own input rules are read from
 * the toast at once. SMS codes come from StubServer.lastCode, and MMKV is read to see what a login
 * stored.
 */
package com.gy.jidian.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.gy.jidian.R
import com.gy.jidian.ServerTest
import com.gy.jidian.ui.activity.ForgetPassActivity
import com.gy.jidian.ui.activity.MainActivity
import com.gy.jidian.ui.activity.RegisterActivity
import com.gy.jidian.ui.activity.VerifyPhoneBySmsCodeActivity
import com.gy.jidian.ui.activity.v2.IntroductoryActivity
import com.gy.jidian.ui.activity.v2.LoginActivity
import com.gy.jidian.ui.activity.v2.LoginByCodeActivity
import com.gy.jidian.ui.activity.v2.NoviceGuidanceActivity
import com.gy.jidian.ui.activity.v2.WebActivity
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.Duration

class AccountTest : ServerTest() {

    /**
     * setup runs create, start and resume, so the screen is live and laid out; a missing intent
     * becomes an empty one.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent()).setup().get()

    /**
     * click idles the looper 600 ms first, so repeated logIn calls pass the click guard.
     */
    private fun logIn(a: Activity, phone: String, password: String) {
        type(a, R.id.login_et_account, phone)
        type(a, R.id.login_et_password, password)
        click(a, R.id.login_tv_btn)
    }

    /** Sends the code on the SMS screen and types the one the server logged. */
    private fun sendAndTypeCode(a: VerifyPhoneBySmsCodeActivity, phone: String) {
        type(a, R.id.verify_phone_sms, phone)
        click(a, R.id.verify_send_code)
        // lastCode is only read once the screen reports the code as sent.
        waitUntil { a.isSend }
        type(a, R.id.verify_code, StubServer.lastCode(phone))
    }

    @Test
    fun introductionSlidesLeadToLogIn() {
        val intro = open(IntroductoryActivity::class.java)
        val pager = intro.findViewById<ViewPager2>(R.id.viewpager)
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(3, intro.findViewById<LinearLayout>(R.id.view_dot).childCount)
        // ViewPager2's first child is its inner RecyclerView; pages are reached through it by
        // adapter position.
        val pages = pager.getChildAt(0) as RecyclerView
        val first = pages.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.GONE, first.findViewById<View>(R.id.into).visibility)
        first.findViewById<View>(R.id.jumpto).performClick()
        assertEquals(LoginActivity::class.java.name, next(intro).component!!.className)

        // No smooth scroll, then an idle, so page 2 is bound before it is looked up.
        pager.setCurrentItem(2, false)
        shadowOf(Looper.getMainLooper()).idle()
        val last = pages.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals(View.GONE, last.findViewById<View>(R.id.jumpto).visibility)
        last.findViewById<View>(R.id.into).performClick()
        assertEquals(LoginActivity::class.java.name, next(intro).component!!.className)
    }

    /**
     * The first login of a new account goes to the guide and stores the account, the password as
     * typed, isLogin, userId and the isFrist2 key; with that key present, the prefilled second
     * login lands on MainActivity.
     */
    @Test
    fun passwordLogInStoresAccountAndGoesToGuideFirstThenMain() {
        val userId = signUp("13800000001", "abc123")
        val login = open(LoginActivity::class.java)
        click(login, R.id.change_agree)
        logIn(login, "13800000001", "abc123")
        assertEquals(NoviceGuidanceActivity::class.java.name, next(login).component!!.className)
        assertTrue(login.isFinishing)
        val mmkv = MMKV.defaultMMKV()
        assertEquals("13800000001", mmkv.decodeString("account"))
        assertEquals("abc123", mmkv.decodeString("password"))
        assertTrue(mmkv.decodeBool("isLogin"))
        assertEquals(userId, mmkv.decodeString("userId"))
        assertTrue(mmkv.containsKey("isFrist2"))

        val again = open(LoginActivity::class.java)
        assertEquals("13800000001", again.findViewById<TextView>(R.id.login_et_account).text.toString())
        assertEquals("abc123", again.findViewById<TextView>(R.id.login_et_password).text.toString())
        click(again, R.id.change_agree)
        click(again, R.id.login_tv_btn)
        assertEquals(MainActivity::class.java.name, next(again).component!!.className)
    }

    /**
     * Refusals in turn: no agreement, then a blank password, then a 10-digit phone, each a local
     * toast read without waiting; a wrong password needs the server, so its message is awaited,
     * and afterwards nothing is stored or started.
     */
    @Test
    fun passwordLogInRefusalsShowTheirMessagesAndBackTwiceLeaves() {
        signUp("13800000002", "abc123")
        val login = open(LoginActivity::class.java)
        logIn(login, "13800000002", "abc123")
        assertEquals(login.getString(R.string.please_read), toast())
        click(login, R.id.change_agree)
        logIn(login, "13800000002", "")
        assertEquals(login.getString(R.string.input_all), toast())
        logIn(login, "1380000000", "abc123")
        assertEquals(login.getString(R.string.input_phone_rule), toast())
        logIn(login, "13800000002", "abc124")
        waitUntil { toast() == "账号或密码错误" }
        assertFalse(MMKV.defaultMMKV().decodeBool("isLogin"))
        assertEquals(null, shadowOf(login).peekNextStartedActivity())

        // The first back press only toasts; the second, sent at once with no clock advance,
        // finishes the screen.
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(login.getString(R.string.exit_again_pass), toast())
        assertFalse(login.isFinishing)
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(login.isFinishing)
    }

    /**
     * Code login: sending starts a countdown whose text ends in can_again_send and makes the
     * button unclickable; after the agreement and blank-code refusals and a wrong code, the logged
     * code goes straight to MainActivity.
     */
    @Test
    fun smsCodeLogInCountsDownAndLogsIn() {
        val userId = signUp("13800000003", "abc123")
        val login = open(LoginActivity::class.java)
        click(login, R.id.change_codelogin)
        // next(login) is handed straight to open, so LoginByCodeActivity gets the intent login
        // built.
        val byCode = open(LoginByCodeActivity::class.java, next(login))
        type(byCode, R.id.login_et_account, "13800000003")
        click(byCode, R.id.login_send_code)
        val send = byCode.findViewById<TextView>(R.id.login_send_code)
        waitUntil { send.text.endsWith(byCode.getString(R.string.can_again_send)) }
        assertFalse(send.isClickable)

        click(byCode, R.id.login_tv_btn)
        assertEquals(byCode.getString(R.string.please_read), toast())
        click(byCode, R.id.change_agree)
        click(byCode, R.id.login_tv_btn)
        assertEquals(byCode.getString(R.string.input_all), toast())
        type(byCode, R.id.login_code, "abcdef")
        click(byCode, R.id.login_tv_btn)
        waitUntil { toast() == "验证码错误" }

        type(byCode, R.id.login_code, StubServer.lastCode("13800000003"))
        click(byCode, R.id.login_tv_btn)
        assertEquals(MainActivity::class.java.name, next(byCode).component!!.className)
        val mmkv = MMKV.defaultMMKV()
        assertTrue(mmkv.decodeBool("isLogin"))
        assertEquals(userId, mmkv.decodeString("userId"))
        // No password was typed on this screen, yet MMKV holds the account's abc123.
        assertEquals("abc123", mmkv.decodeString("password"))
    }

    /**
     * Sign-up path: action 121 opens the SMS screen as registration with next disabled, the phone
     * travels to RegisterActivity, and the new password arrives prefilled on login.
     */
    @Test
    fun signUpBySmsThenNewAccountLogsIn() {
        val login = open(LoginActivity::class.java)
        click(login, R.id.to_register)
        val toVerify = next(login)
        assertEquals(121, toVerify.getIntExtra("action", 0))
        val verify = open(VerifyPhoneBySmsCodeActivity::class.java, toVerify)
        assertEquals("欢迎注册迹点", verify.findViewById<TextView>(R.id.title_text).text.toString())
        assertFalse(verify.findViewById<View>(R.id.verify_next).isEnabled)
        sendAndTypeCode(verify, "13800000004")
        click(verify, R.id.verify_next)
        val toRegister = next(verify)
        assertEquals("13800000004", toRegister.getStringExtra("phone"))

        val register = open(RegisterActivity::class.java, toRegister)
        type(register, R.id.register_et_password, "pass1234")
        type(register, R.id.register_et_password2, "pass1234")
        click(register, R.id.register_tv_btn)
        // The intent register starts is opened as LoginActivity, which must show the new password.
        val toLogin = next(register)
        assertEquals("注册成功", toast())
        assertTrue(register.isFinishing)

        val again = open(LoginActivity::class.java, toLogin)
        assertEquals("pass1234", again.findViewById<TextView>(R.id.login_et_password).text.toString())
        click(again, R.id.change_agree)
        click(again, R.id.login_tv_btn)
        assertEquals(NoviceGuidanceActivity::class.java.name, next(again).component!!.className)
        assertEquals("13800000004", MMKV.defaultMMKV().decodeString("account"))
    }

    /**
     * Reset path: the SMS screen opens in its reset mode, ForgetPassActivity sets new456, and
     * afterwards the server refuses the old password while the new one logs in to the guide.
     */
    @Test
    fun forgottenPasswordIsReplacedBySms() {
        signUp("13800000005", "abc123")
        val login = open(LoginActivity::class.java)
        click(login, R.id.forget_pass)
        val verify = open(VerifyPhoneBySmsCodeActivity::class.java, next(login))
        assertEquals("找回密码", verify.findViewById<TextView>(R.id.title_text).text.toString())
        sendAndTypeCode(verify, "13800000005")
        click(verify, R.id.verify_next)
        val forget = open(ForgetPassActivity::class.java, next(verify))
        type(forget, R.id.forget_et_password, "new456")
        type(forget, R.id.forget_et_password2, "new456")
        click(forget, R.id.forget_tv_btn)
        val again = open(LoginActivity::class.java, next(forget))
        assertEquals("修改成功", toast())

        click(again, R.id.change_agree)
        logIn(again, "13800000005", "abc123")
        waitUntil { toast() == "账号或密码错误" }
        logIn(again, "13800000005", "new456")
        assertEquals(NoviceGuidanceActivity::class.java.name, next(again).component!!.className)
    }

    /**
     * Action 121 is registration and 122 reset: 12345678901 is refused on the spot, and each mode
     * refuses a number the server reports as already or not yet registered.
     */
    @Test
    fun smsScreenAndPasswordFormsRefuseWrongInput() {
        signUp("13800000006", "abc123")
        val register = open(VerifyPhoneBySmsCodeActivity::class.java, Intent().putExtra("action", 121))
        type(register, R.id.verify_phone_sms, "12345678901")
        click(register, R.id.verify_send_code)
        assertEquals("请输入11位有效手机号进行验证", toast())
        type(register, R.id.verify_phone_sms, "13800000006")
        click(register, R.id.verify_send_code)
        waitUntil { toast() == "该手机号已注册" }
        val forget = open(VerifyPhoneBySmsCodeActivity::class.java, Intent().putExtra("action", 122))
        type(forget, R.id.verify_phone_sms, "13800000007")
        click(forget, R.id.verify_send_code)
        waitUntil { toast() == "该手机号未注册" }

        // The code goes to ...08; a wrong code is refused by the server, while a 10-digit phone
        // and ...09, a valid number other than the one the code went to, are both refused without
        // a server wait.
        sendAndTypeCode(register, "13800000008")
        type(register, R.id.verify_code, "abcdef")
        click(register, R.id.verify_next)
        waitUntil { toast() == "验证码错误" }
        type(register, R.id.verify_phone_sms, "1380000000")
        click(register, R.id.verify_next)
        assertEquals("请输入11位有效手机号进行验证", toast())
        type(register, R.id.verify_phone_sms, "13800000009")
        click(register, R.id.verify_next)
        assertEquals("您提交的手机号有误", toast())

        // Each pair gives a form and its ids as first password, repeat and submit, so one loop
        // checks both forms.
        val forms = listOf(
            open(RegisterActivity::class.java, Intent().putExtra("phone", "13800000006")) to
                    listOf(R.id.register_et_password, R.id.register_et_password2, R.id.register_tv_btn),
            open(ForgetPassActivity::class.java, Intent().putExtra("userId", "99")) to
                    listOf(R.id.forget_et_password, R.id.forget_et_password2, R.id.forget_tv_btn))
        for ((form, ids) in forms) {
            // Only the first field is filled; the repeat is still empty.
            type(form, ids[0], "abc123")
            click(form, ids[2])
            assertEquals("请全部填写完成后提交", toast())
            // abcdef has the right length but no digit, so the password rule refuses it.
            type(form, ids[0], "abcdef")
            type(form, ids[1], "abcdef")
            click(form, ids[2])
            assertEquals("请输入6到16位字母加数字组成的密码", toast())
            type(form, ids[0], "abc123")
            type(form, ids[1], "abc124")
            click(form, ids[2])
            assertEquals("两次密码输入不一致", toast())
            // Valid, matching passwords reach the server, which refuses them: 13800000006 is
            // registered already and user 99 does not exist, so no screen opens.
            type(form, ids[1], "abc123")
            click(form, ids[2])
            waitUntil { toast() == if (form is RegisterActivity) "该手机号已注册" else "用户不存在" }
            assertEquals(null, shadowOf(form).peekNextStartedActivity())
        }
    }

    /**
     * The agreement links yhxy and yszc open WebActivity on word1 and word2 under port 8087 of
     * jidian.host, and the page fetched from there has an h2 equal to the screen's title.
     */
    @Test
    fun agreementAndPrivacyPagesOpenFromServerFilePort() {
        val login = open(LoginActivity::class.java)
        for ((id, page) in listOf(R.id.yhxy to "word1", R.id.yszc to "word2")) {
            click(login, id)
            val web = open(WebActivity::class.java, next(login))
            val title = web.findViewById<TextView>(R.id.title_text).text.toString()
            val url = shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
            assertEquals("http://${System.getProperty("jidian.host")}:8087/file/jidian/pages/$page.html", url)
            val html = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body()!!.string() }
            assertTrue(html, html.contains("<h2>$title</h2>"))
        }
    }

    /**
     * The guide has five pages; next_step advances pager and currentIndex together for four
     * presses, the fifth opens MainActivity, and jump_out opens it from the first page.
     */
    @Test
    fun firstTimeGuideNextAndSkipLeadToMain() {
        val guide = open(NoviceGuidanceActivity::class.java)
        val pager = guide.findViewById<ViewPager2>(R.id.viewpager)
        assertEquals(5, guide.findViewById<LinearLayout>(R.id.view_dot).childCount)
        // performClick is used without the 600 ms idle; waitUntil advances the looper until both
        // indexes reach the page.
        for (page in 1..4) {
            guide.findViewById<View>(R.id.next_step).performClick()
            waitUntil { pager.currentItem == page && guide.currentIndex == page }
        }
        assertEquals(null, shadowOf(guide).peekNextStartedActivity())
        guide.findViewById<View>(R.id.next_step).performClick()
        assertEquals(MainActivity::class.java.name, next(guide).component!!.className)

        val skip = open(NoviceGuidanceActivity::class.java)
        skip.findViewById<View>(R.id.jump_out).performClick()
        assertEquals(MainActivity::class.java.name, next(skip).component!!.className)
    }
}
