/*
 * Robolectric tests, run against the stub server, cover joining a family through a share link and
 * the screen shown when the network drops. sharedFamily creates an owner with a bound wearer and
 * asks the server for that family's share URL. invitee creates the joining account and leaves its
 * credentials in MMKV, as an earlier login would. The link tests follow each started intent from
 * the link handler to the launch screen and on to the main screen. The network helper flips the
 * shadow connectivity state, broadcasts the change and drains the main looper, so the app has
 * reacted before anything is asserted.
 */
package com.gy.jidian.sharelink

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.ServerTest
import com.gy.jidian.http.bean.User
import com.gy.jidian.ui.activity.MainActivity
import com.gy.jidian.ui.activity.v2.AboutUsActivity
import com.gy.jidian.ui.activity.v2.GetShareInfoActivity
import com.gy.jidian.ui.activity.v2.LaunchActivity
import com.gy.jidian.ui.activity.v2.NetErrorActivity
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/** The share-link join and the no-network screen (ref/jobs.md A.10, A.12). */
class ShareLinkTest : ServerTest() {
    /**
     * The application context used for resolving intents, reaching system services and sending
     * broadcasts.
     */
    private val ctx: Context = RuntimeEnvironment.getApplication()

    /** An owner with wearer 王奶奶; returns the share page's URL for that family. */
    private fun sharedFamily(): String {
        // Both helpers sign up with fixed phones, so each test starts with at most these accounts.
        val owner = signUp("13800138000", "abc123")
        call("deviceBind/bind", "deviceId" to "DEV001", "userId" to owner, "name" to "王奶奶", "phone" to "13900000000",
            "sex" to "2", "age" to "", "height" to "", "weight" to "", "behaviorType" to "")
        // The share URL belongs to the owner's first family. The reply is a JSON string whose code
        // query parameter is the share code.
        return JsonParser.parseString(call("wechat/getUrl", "familyId" to families(owner)[0].asJsonObject["id"].asString)).asString
    }

    /** The invited user, signed in before (LaunchActivity logs in again from MMKV). */
    private fun invitee(): String = signUp("13800138001", "abc123").also {
        // No userId is stored, so LaunchActivity has to log in again from the account and
        // password.
        MMKV.defaultMMKV().apply { encode("account", "13800138001"); encode("password", "abc123"); encode("isLogin", true) }
    }

    private fun families(userId: String) = JsonParser.parseString(call("family/familyList", "userId" to userId)).asJsonArray

    /**
     * Null until the first row's holder is bound, which is why callers wait on it.
     */
    private fun homeName(a: MainActivity) = a.findViewById<RecyclerView>(R.id.home_view).findViewHolderForAdapterPosition(0)
        ?.itemView?.findViewById<TextView>(R.id.home_name)?.text?.toString()

    @Test
    fun shareLinkJoinsFamilyAndHomeListShowsWearer() {
        val code = Uri.parse(sharedFamily()).getQueryParameter("code")
        val uid = invitee()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("jidian://share?code=$code"))
        // The manifest routes the share link to GetShareInfoActivity.
        assertEquals(GetShareInfoActivity::class.java.name, ctx.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val share = Robolectric.buildActivity(GetShareInfoActivity::class.java, link).setup().get()
        // The link handler keeps the code in App.code for the later join.
        assertEquals(code, App.code)
        // The handler's started intent becomes the launch screen's intent, and the launch screen
        // then starts the main screen.
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, shadowOf(share).nextStartedActivity).setup().get()
        waitUntil { shadowOf(launch).peekNextStartedActivity() != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launch).nextStartedActivity).setup().get()
        waitUntil { homeName(main) == "王奶奶" }
        assertTrue(ShadowToast.showedToast("绑定成功"))
        assertEquals("王奶奶", families(uid)[0].asJsonObject["name"].asString)
        // After the join, App.code is reset to empty so the join is not repeated.
        assertEquals("", App.code)
    }

    @Test
    fun firstRunFindsTheVisitedSharePageWhileUnknownCodeJoinsNothing() {
        val url = sharedFamily()
        val uid = invitee()
        App.user = User(uid, "", "abc123", "13800138001", "")
        App.code = ""
        // a first run with no code joins the family whose share page this address opened
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().close()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { homeName(main) == "王奶奶" }
        assertTrue(ShadowToast.showedToast("绑定成功"))
        // After the first run, isNewApp is stored as false.
        assertTrue(MMKV.defaultMMKV().containsKey("isNewApp") && !MMKV.defaultMMKV().decodeBool("isNewApp"))

        // later runs join through App.code: one the server doesn't know joins nothing
        App.code = "nosuch"
        // Counts taken before the unknown code is tried, so only toasts and dialogs shown
        // afterwards are compared.
        val toasts = ShadowToast.shownToastCount()
        val dialogs = ShadowDialog.getShownDialogs().toSet()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // A new progress dialog that has been shown and then dismissed marks the finished join
        // request.
        waitUntil { ShadowDialog.getShownDialogs().any { it is ProgressDialog && it !in dialogs && !it.isShowing } }
        assertEquals(toasts, ShadowToast.shownToastCount())
        // Still exactly one family, so the unknown code joined nothing.
        assertEquals(1, families(uid).size())
    }

    /** Sets the Wi-Fi network up or down and sends the broadcasts a Wi-Fi change brings. */
    private fun network(up: Boolean) {
        val cm = ctx.getSystemService(ConnectivityManager::class.java)
        // The arguments are detailed state, network type, subtype, available and connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            if (up) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up))
        // An offline network gets no capabilities; an online one gets internet and validated.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            if (up) listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED).forEach { c -> shadowOf(it).addCapability(c) }
        })
        ctx.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        ctx.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        // Runs the receivers the broadcasts reached before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun losingNetworkOpensNetErrorOutsideMainAndRefreshReturnsOnceBack() {
        App.user = User(signUp("13800138000", "abc123"), "", "abc123", "13800138000", "")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // a screen opened and closed again leaves the main screen on top, which stays when offline
        Robolectric.buildActivity(AboutUsActivity::class.java).setup().pause().stop().destroy()
        network(false)
        // Drains every intent the main screen started; none of them may lead to the error screen.
        assertTrue(generateSequence { shadowOf(main.get()).nextStartedActivity }.none { it.component?.className == NetErrorActivity::class.java.name })
        network(true)

        // With the main screen stopped, the about screen is the foreground screen when the network
        // drops.
        main.pause().stop()
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        network(false)
        val toError = shadowOf(about).nextStartedActivity
        assertEquals(NetErrorActivity::class.java.name, toError.component!!.className)
        val error = Robolectric.buildActivity(NetErrorActivity::class.java, toError).setup().get()
        val refresh = error.findViewById<View>(R.id.refresh)
        // A refresh while still offline shows the retry message and keeps the screen open.
        refresh.performClick()
        assertEquals(error.getString(R.string.net_error_try_again), ShadowToast.getTextOfLatestToast())
        assertFalse(error.isFinishing)
        network(true)
        // Once the network is back, refresh finishes the error screen.
        refresh.performClick()
        assertTrue(error.isFinishing)
    }
}
