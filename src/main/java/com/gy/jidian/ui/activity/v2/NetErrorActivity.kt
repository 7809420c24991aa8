/*
 * Error screen for a missing network connection. The refresh button re-tests connectivity with
 * checkNetConnected: if online, it calls ActivitysManager's removeLastActivity and closes this
 * screen; otherwise it shows a retry toast. The back key's key-down is routed to exit, which quits
 * the whole app on a second press within two seconds, and the default handling in super.onKeyDown
 * is skipped.
 */
package com.gy.jidian.ui.activity.v2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.gy.jidian.ActivitysManager
import com.gy.jidian.R
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.util.v2.ToastUtil

class NetErrorActivity : BaseActivity() {
    var currState = false
    /**
     * Set by the first back press and cleared 2000 ms later by the posted reset. A press while it
     * is true takes the quit branch.
     */
    private var isExit = false
    override fun getLayoutId(): Int {
        return R.layout.web_error
    }

    override fun initView() {
        findViewById<TextView>(R.id.refresh).setOnClickListener { view ->
            if (checkNetConnected(this@NetErrorActivity)) {
                ActivitysManager.get().removeLastActivity()
                finish()
            } else {
                ToastUtil.show(resources.getString(R.string.net_error_try_again))
            }
        }

    }

    override fun myOnClick(v: View?) {
    }

    override fun onListener() {
    }

    override fun initData() {
    }


    /**
     * Below API 23 (M), only a connected Wi-Fi or mobile network counts, so a connected network of
     * any other type returns false. From API 23 on, the active network must report both INTERNET
     * and VALIDATED, so a network that has not passed validation also returns false. A missing
     * network or capabilities object returns false on either path.
     */
    fun checkNetConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val currState: Boolean
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val info = connectivityManager.activeNetworkInfo
            if (info != null) {
                if (!info.isConnected) {
                    currState = false
                } else if (info.type == ConnectivityManager.TYPE_WIFI) {
                    currState = true
                } else {
                    currState = info.type == ConnectivityManager.TYPE_MOBILE
                }
            } else {
                currState = false
            }
        } else {
            val network = connectivityManager.activeNetwork
            if (network != null) {
                val info = connectivityManager.getNetworkCapabilities(network)
                if (info != null) {
                    if (info.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && info.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    ) {
                        currState = true
                    } else {
                        currState = false
                    }
                } else {
                    currState = false
                }
            } else {
                currState = false
            }
        }

        return currState
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exit()
            // Returns false without calling super, so the default back handling never sees this
            // key-down.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }


    // A second back press within two seconds closes the whole app.
    private fun exit() {
        // The no-argument constructor binds the Handler to the calling thread's looper, and the
        // 2000 ms reset is posted there.
        val handler = Handler()
        if (!isExit) {
            isExit = true
            ToastUtil.makeText(
                applicationContext,
                resources.getString(R.string.exit_again_pass),
                Toast.LENGTH_SHORT
            ).show()
            // Example: a first press at 0 ms sets the flag. A second press at 1500 ms takes the
            // else branch and quits. A press at 2500 ms finds the flag already reset and only
            // shows the toast again.
            handler.postDelayed(
                {
                    isExit = false
                },
                2000
            )
        } else {
            // Every activity tracked by ActivitysManager is finished before System.exit ends the
            // process with status 0.
            ActivitysManager.get().finishAllActivity()
            System.exit(0)
        }
    }
}
