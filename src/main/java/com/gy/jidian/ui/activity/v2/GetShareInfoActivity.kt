/*
 * Reads the code query parameter from the URI that opened this screen, stores it in App.code, and
 * then starts LaunchActivity.
 */
package com.gy.jidian.ui.activity.v2

import android.content.Intent
import android.view.View
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.ui.activity.BaseActivity

/**
 * 用于获取分享链接中的信息，写用户注册ID信息。
 */
class GetShareInfoActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_get_share_info
    }

    override fun initView() {

    }

    override fun initData() {
        var intent = intent
        var scheme = intent.scheme
        var dataString = intent.dataString
        var uri = intent.data
        // Opened without a data URI, nothing is stored and no other screen is started.
        if(uri != null) {
            var uriString = uri.toString()
            var wpScheme = uri.scheme // 协议部分
            var host = uri.host // 域名或者ip部分
            var port = uri.port // 端口
            var path = uri.path // 路径部分
            var encodedPath = uri.encodedPath
            var queryString = uri.query
            var toShareId = uri.getQueryParameter("code")
            // A URI without a code parameter gives null here, and toString stores the text "null".
            App.code = toShareId.toString()
            var intent = Intent(this, LaunchActivity().javaClass)
            startActivity(intent)
        }
    }

    override fun onListener() {
    }

    override fun myOnClick(v: View?) {
    }
}
