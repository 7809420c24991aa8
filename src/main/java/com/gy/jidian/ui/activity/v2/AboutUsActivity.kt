/*
 * Shows the about-us screen. Its rows open the feedback screen, start an update check, or open the
 * shared web screen for one of four texts. initView registers this activity as click listener on
 * every row, on both text links and on the back button, and myOnClick routes each click by view
 * id.
 */
package com.gy.jidian.ui.activity.v2

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.gy.jidian.R
import com.gy.jidian.http.serverUrl
import com.gy.jidian.ui.activity.BaseActivity
import com.xuexiang.xupdate.XUpdate

class AboutUsActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_v2_about_us
    }

    override fun initData() {
    }

    override fun initView() {
        findViewById<TextView>(R.id.title_text).text = resources.getString(R.string.about_us)
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.update_apk).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.company_profile).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.product_profile).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.feed_back).setOnClickListener(this)
        // fwxy and yszc are text links rather than rows; they lead to the service agreement and
        // privacy policy pages.
        findViewById<TextView>(R.id.fwxy).setOnClickListener(this)
        findViewById<TextView>(R.id.yszc).setOnClickListener(this)

    }

    override fun onListener() {
    }

    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.title_back -> finish()
            R.id.feed_back -> startActivity(Intent(this, FeedBackActivity().javaClass))
            // XUpdate reads update info from the address that serverUrl returns and runs its own
            // update flow from there.
            R.id.update_apk -> XUpdate.newBuild(this)
                    .updateUrl(serverUrl("http://203.0.113.10:6700/jd_server/apk/getApkInfo"))
                    .update()
            // All four web entries start the same WebActivity and differ only in the "title"
            // extra, taken from string resources, so WebActivity receives no other value that
            // tells them apart.
            R.id.company_profile -> {
                startActivity(Intent(this, WebActivity().javaClass).apply {
                    putExtra("title", resources.getString(R.string.company_introduction))
                })
            }
            R.id.product_profile -> {
                startActivity(Intent(this, WebActivity().javaClass).apply {
                    putExtra("title", resources.getString(R.string.product_introduction))
                })
            }
            R.id.fwxy -> {
                startActivity(Intent(this, WebActivity().javaClass).apply {
                    putExtra("title", resources.getString(R.string.service_agreement))
                })
            }
            R.id.yszc -> {
                startActivity(Intent(this, WebActivity().javaClass).apply {
                    putExtra("title", resources.getString(R.string.privacy_policy))
                })
            }
        }
    }

}
