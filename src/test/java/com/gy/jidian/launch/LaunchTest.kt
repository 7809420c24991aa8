/*
 * Drives the launch screen under Robolectric and checks which screen it starts, based on what is
 * stored in the default MMKV instance. The first run opens the introduction and stores "isFrist"
 * as false, so the next run opens login. Stored credentials lead to the main screen only when the
 * server accepts them; otherwise the launcher falls back to login.
 */
package com.gy.jidian.launch

import com.gy.jidian.App
import com.gy.jidian.ServerTest
import com.gy.jidian.ui.activity.MainActivity
import com.gy.jidian.ui.activity.v2.IntroductoryActivity
import com.gy.jidian.ui.activity.v2.LaunchActivity
import com.gy.jidian.ui.activity.v2.LoginActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LaunchTest : ServerTest() {

    /** Starts the launcher and returns the class name of the screen it leads to. */
    private fun launch(): String {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // The launcher may start its next screen only after background work, so this polls until
        // an intent is queued; nextStartedActivity then removes it, so each launch() sees only its
        // own result.
        waitUntil { shadowOf(launch).peekNextStartedActivity() != null }
        return shadowOf(launch).nextStartedActivity.component!!.className
    }

    @Test
    fun firstRunShowsIntroductionThenLaterRunsGoToLogIn() {
        assertEquals(IntroductoryActivity::class.java.name, launch())
        assertFalse(MMKV.defaultMMKV().decodeBool("isFrist"))
        assertEquals(LoginActivity::class.java.name, launch())
    }

    @Test
    fun storedLoginLogsInAgainstServerOrFallsBackToLogIn() {
        val userId = signUp("13800138000", "abc12345")
        val mmkv = MMKV.defaultMMKV()
        mmkv.encode("isFrist", false)
        mmkv.encode("isLogin", true)
        mmkv.encode("account", "13800138000")
        mmkv.encode("password", "abc12345")
        assertEquals(MainActivity::class.java.name, launch())
        assertEquals(userId, App.user!!.id)
        assertEquals(userId, mmkv.decodeString("userId"))

        // The stored password no longer matches the signed-up one, so the server login fails and
        // the launcher goes to the login screen.
        mmkv.encode("password", "wrong-one")
        assertEquals(LoginActivity::class.java.name, launch())
    }
}
