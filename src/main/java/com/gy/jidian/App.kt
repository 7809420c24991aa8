/*
 * Sets up process-wide state when the app starts: it stores itself and its application context in
 * companion fields, turns on debug logging, initializes MMKV, the ZXing display and the XUpdate
 * checker, and registers a receiver for connectivity and Wi-Fi changes. The companion object also
 * holds the session's user data and location strings, which all code reaches through App. The
 * update failure listener reads the current activity from ActivitysManager, so it expects at least
 * one activity to be registered by the time a check fails.
 */
package com.gy.jidian

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.util.Log
import android.widget.Toast
import com.gy.jidian.bean.FamilyBeseInfo
import com.gy.jidian.http.bean.User
import com.gy.jidian.http.bean.UserFamilyInfo
import com.gy.jidian.http.bean.UserInfo
import com.gy.jidian.http.update.OKHttpUpdateHttpService
import com.gy.jidian.receiver.NetChangedReceiver
import com.gy.jidian.ui.activity.MainActivity
import com.gy.jidian.util.LogUtil
import com.tencent.mmkv.MMKV
import com.uuzuche.lib_zxing.activity.ZXingLibrary
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate.utils.UpdateUtils
import kotlin.properties.Delegates

/**
 * @Description: 应用程序入口类
 */
class App : Application() {

    companion object {
        /** 全局Application  */
        var instance: App by Delegates.notNull()

        /**
         * Like instance, reading this before onCreate runs throws IllegalStateException from
         * Delegates.notNull.
         */
        var CONTEXT: Context by Delegates.notNull();
        var user: User? = null
        var userInfo: UserInfo? = null
        var isReCon: Boolean = true
        var familyInfos: MutableMap<String, UserFamilyInfo> = mutableMapOf()
        var familys: MutableMap<String, FamilyBeseInfo> = mutableMapOf()
        var code: String = ""

        var ip: String = ""
        var lat: String = ""
        var lng: String = ""

        fun instance(): App {
            return instance
        }


    }


    override fun onCreate() {
        super.onCreate()
        // Assigned first so that everything called after this line can already use instance and
        // CONTEXT.
        instance = this
        CONTEXT = applicationContext

        LogUtil.setDebug(true)
        MMKV.initialize(this)

        ZXingLibrary.initDisplayOpinion(this)
        initXUpdate()

        val filter = IntentFilter()
        filter.apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        }
        // The receiver is registered on the application context, so it is tied to the whole
        // process rather than to any activity.
        registerReceiver(NetChangedReceiver(), filter);
    }

    fun initXUpdate() {
        //更新框架
        XUpdate.get()
            .debug(true)
            .isWifiOnly(true)               //只在wifi下检查版本更新
            .isGet(true)                    //使用get请求检查版本
            .isAutoMode(false)              //非自动模式
            .param("code", UpdateUtils.getVersionCode(this))  //设置公共请求参数
            .param("type", "0")
            .param("appKey", packageName)
            .setOnUpdateFailureListener { e ->
                //设置版本更新出错的监听，2004 表示已是最新版本
                if (e.code == 2004) {
                    Log.e("com.gy.jidian",e.toString())
                    LogUtil.e(ActivitysManager.get().getCurrActivity().toString())
                    // getCurrActivity uses last(), so an empty activity list throws here; the
                    // toast is skipped while MainActivity is on top.
                    if (ActivitysManager.get().getCurrActivity() !is MainActivity) {
                        Toast.makeText(this, "最新版本，无需更新", Toast.LENGTH_LONG).show()
                    }
                }
            }
            .supportSilentInstall(true)     //设置是否支持静默安装
            .setIUpdateHttpService(OKHttpUpdateHttpService())  //实现网络请求功能
            .init(this)
        // Routes every XUpdate log line to Log.e with only the format string; level, throwable and
        // args are dropped.
        XUpdate.get().setILogger { level, e, format, args ->
            Log.e("initXUpdate",format)
        }
    }


    override fun onTerminate() {
        super.onTerminate()
    }

}
