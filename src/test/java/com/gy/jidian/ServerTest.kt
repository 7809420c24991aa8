package com.gy.jidian

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import com.gy.jidian.util.Utils
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.Duration

/**
 * Base of the tests that run the app against the replacement server (started for each test on the address
 * -Djidian.host names, 127.0.0.1 by default; another loopback address such as 127.0.0.8 lets runs go side by side).
 */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {

    @Before
    fun startServer() {
        // Utils' click guard keeps the last click's time across tests, while each test's clock starts anew.
        Utils::class.java.getDeclaredField("lastClick").run { isAccessible = true; set(null, -500L) }
        StubServer.reset()
        StubServer.start()
    }

    @After
    fun stopServer() {
        StubServer.stop()
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time, until [done] holds: replies come on OkHttp's threads.
     * On a time-out the message holds what [seen] gives.
     */
    fun waitUntil(timeoutMs: Long = 15000, seen: () -> Any? = { "" }, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting ${seen()}".trim() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** Clicks as a user would, past the 500 ms repeated-click guard. */
    open fun click(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(a: Activity, id: Int) = click(a.findViewById<View>(id))

    fun type(a: Activity, id: Int, text: String) = a.findViewById<TextView>(id).setText(text)

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    fun toast() = ShadowToast.getTextOfLatestToast()

    /** Waits until [a] starts a screen and returns its intent. */
    fun next(a: Activity): Intent {
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    /** Calls the server as a client would (form post); returns the envelope's data as JSON text. */
    fun call(path: String, vararg fields: Pair<String, String>): String {
        val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url("http://${System.getProperty("jidian.host")}:6700/jd_server/$path").post(form).build()
        val body = OkHttpClient().newCall(request).execute().use { it.body()!!.string() }
        val envelope = JsonParser.parseString(body).asJsonObject
        check(envelope["success"].asBoolean) { "$path refused: $body" }
        return envelope["data"].toString()
    }

    /** Registers an account through the SMS code the server logs; returns the user's id. */
    fun signUp(phone: String, password: String): String {
        val messageId = JsonParser.parseString(call("user/sendSMSCodeForRegister", "account" to phone)).asString
        call("user/verifyCode", "account" to phone, "messageId" to messageId, "code" to StubServer.lastCode(phone))
        call("user/register", "phone" to phone, "password" to password)
        return JsonParser.parseString(call("user/login", "account" to phone, "password" to password))
            .asJsonObject["id"].asString
    }
}
