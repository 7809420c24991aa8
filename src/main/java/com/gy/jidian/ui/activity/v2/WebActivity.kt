/*
 * Shows one of several fixed web pages in a WebView. The page is chosen by the "title" string
 * extra, which also becomes the header text. The back button closes the screen.
 */
package com.gy.jidian.ui.activity.v2

import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView

import com.gy.jidian.R
import com.gy.jidian.http.serverUrl
import com.gy.jidian.ui.activity.BaseActivity

/**
 *  用户协议和隐私政策
 * 产品简介
 * 公司简介
 */
class WebActivity : BaseActivity() {
    /**
     * Each page address goes through serverUrl; the agreement page is used for two different
     * titles.
     */
    var yhxyUrl=serverUrl("http://203.0.113.10:8087/file/jidian/pages/word1.html")
    var yszcUrl=serverUrl("http://203.0.113.10:8087/file/jidian/pages/word2.html")
    var productUrl=serverUrl("http://203.0.113.10:8087/file/jidian/pages/product.html")
    var companyUrl=serverUrl("http://203.0.113.10:8087/file/jidian/pages/company.html")
    override fun getLayoutId(): Int {
        return R.layout.activity_v2_web
    }

    override fun initView() {

        // Null when the extra is missing; the header is then empty and no branch below matches.
        val title=intent.getStringExtra("title")

        findViewById<TextView>(R.id.title_text).text=title
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)


        // These settings are applied before loadUrl so the first page load already uses them.
        val webSettings=findViewById<WebView>(R.id.web_view).settings
        webSettings.loadWithOverviewMode=false
        webSettings.defaultFontSize=60

        // The title must equal one of these strings exactly; any other title loads nothing and
        // leaves the WebView blank.
        when(title){
            "服务协议"->findViewById<WebView>(R.id.web_view).loadUrl(yhxyUrl)
            "隐私政策"->findViewById<WebView>(R.id.web_view).loadUrl(yszcUrl)
            "用户协议"->findViewById<WebView>(R.id.web_view).loadUrl(yhxyUrl)
            "产品简介"->findViewById<WebView>(R.id.web_view).loadUrl(productUrl)
            "公司简介"->findViewById<WebView>(R.id.web_view).loadUrl(companyUrl)
        }

    }

    override fun initData() {

    }

    override fun onListener() {

    }

    override fun myOnClick(v: View?) {
        // Only the back button is registered in initView, so no other id is handled.
        when(v!!.id){
            R.id.title_back->finish()
        }
    }
}
