/*
 * Shows a family's name with a QR code and lets the user share an invitation link for that family
 * to WeChat. initData reads the family id and name from the launching intent, registers the app
 * with the WeChat API, then fetches a token in a coroutine and encodes it with the family id as
 * JSON in a QR code. Tapping share fetches a share URL for the family and, if it is non-empty,
 * sends it as a WeChat webpage message. regToWx creates the API instance and the broadcast
 * receiver, so it must run before shareWX, and onDestroy unregisters the receiver.
 */
package com.gy.jidian.ui.activity.v2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.http.repository.v2.FamilyRepository
import com.gy.jidian.ui.activity.BaseActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uuzuche.lib_zxing.activity.CodeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FamilyShareActivity : BaseActivity() {

    /**
     * Holds the last generated QR code and stays null when the token fetch returns an empty
     * string.
     */
    var bitmap:Bitmap? = null
    private lateinit var api: IWXAPI

    var repository = FamilyRepository()

    var familyId = ""
    var familyName = ""

    override fun initView() {
        findViewById<TextView>(R.id.title_text).text = "添加家庭成员"
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)

        findViewById<TextView>(R.id.share).setOnClickListener(this)
    }

    override fun initData() {
        familyId = intent.getStringExtra("familyId").toString()
        familyName = intent.getStringExtra("familyName").toString()

        regToWx()

        findViewById<TextView>(R.id.name).text = familyName


        var logoBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)

        // The coroutine runs on Main so the ImageView can be updated after getTemp suspends, and
        // lifecycleScope cancels it if the activity is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            val temp = getTemp()
            // An empty token means the request did not succeed, so no QR code is drawn.
            if(temp.isNotEmpty()) {
                // For example, familyId "7" and token "ab" give {"familyId":"7","temp":"ab"},
                // encoded at 400x400 with the launcher icon as the logo.
                bitmap = CodeUtils.createImage("{\"familyId\":\"${familyId}\",\"temp\":\"${temp}\"}",
                    400,
                    400,
                    logoBitmap)
                val iv = findViewById<ImageView>(R.id.qrcode)
                iv.setImageBitmap(bitmap!!)
            }
        }
    }

    /**
     * Shows the loading dialog around an IO-thread call to repository.getFamily and returns its
     * data on success, or an empty string otherwise, without showing any error.
     */
    suspend fun getTemp(): String {
        showDialog()
        val result = withContext(Dispatchers.IO) {
            repository.getFamily()
        }
        dismissDialog()

        return if (result is com.gy.jidian.http.Result.Success) {
            result.data
        } else {
            ""
        }
    }

    override fun myOnClick(v: View?) {
        // Ids other than back and share are ignored.
        when (v!!.id) {
            R.id.title_back -> finish()
            R.id.share -> lifecycleScope.launch(Dispatchers.Main) {
                val result = getShareURL()
                if(result.isNotEmpty()) shareWX(result)
            }
        }
    }

    /**
     * Returns the share URL for familyId, or an empty string when no user is logged in (the
     * repository is then not called) or the request fails; an Error result is also shown as a
     * toast.
     */
    suspend fun getShareURL(): String {
        showDialog()
        val result = withContext(Dispatchers.IO) {
            if (App.user?.id == null) {
                null
            } else {
                repository.getShareUrl(familyId)
            }
        }
        dismissDialog()

        return when (result) {
            is com.gy.jidian.http.Result.Success -> {
                result.data
            }
            is com.gy.jidian.http.Result.Error -> {
                // The toast is made after withContext returns, so it runs on the main thread.
                Toast.makeText(this, result.exception.message.toString(), Toast.LENGTH_SHORT).show()
                ""
            }
            else -> ""
        }


    }

    private val APP_ID = "YOUR_WX_APP_ID"

    override fun onListener() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_v2_family_share
    }

    private fun regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, APP_ID, true)

        //将应用的appId注册到微信
        api.registerApp(APP_ID)

        //动态监听微信启动广播进行注册到微信
        wxReceiver = object:BroadcastReceiver() {

            override fun onReceive(context:Context, intent:Intent) {

                //将该app注册到微信
                api.registerApp(APP_ID)
            }
        }
        registerReceiver(wxReceiver,IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }

    /**
     * Stays null until regToWx runs, so onDestroy only unregisters a receiver that was registered.
     */
    private var wxReceiver: BroadcastReceiver? = null

    override fun onDestroy() {
        super.onDestroy()
        wxReceiver?.let { unregisterReceiver(it) }
    }

    fun shareWX(url:String) {
        val webPage = WXWebpageObject()
        webPage.webpageUrl = url

        var name = App.user?.name ?: ""

        val msg = WXMediaMessage(webPage)
        msg.title = "\"智绅\"智能防护腰带"
        msg.description = name + "邀请您一起关注${familyName}的安全状况，下载迹点App后可一同查看其出行轨迹、设备信息。"

        // If decoding the thumbnail fails, the error is only logged and the message is sent
        // without a thumbnail.
        try{
            val thb = BitmapFactory.decodeResource(
                this.resources,
                R.mipmap.share_logo)
            msg.setThumbImage(thb)
        } catch (e: Exception) {
            Log.e("thumbBmp", e.toString())
        }
        val req = SendMessageToWX.Req()

        req.transaction = buildTransaction("webpage")

        req.message = msg

        api.sendReq(req)
    }

    private fun buildTransaction(type:String?):String {
        // Appends the current time in milliseconds to the type, giving "webpage" followed by
        // digits; a null type yields the timestamp alone.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }
}
