/*
 * Settings screen that sends four controls through myOnClick: going back, opening the password
 * change screen, signing out and checking for an app update. Signing out first asks for
 * confirmation in a dialog. It then blanks the stored credentials and clears the login flag in the
 * default MMKV store. Finally it opens LoginActivity and finishes this screen. The update check
 * gives XUpdate an info address built by serverUrl and allows the download to continue in the
 * background.
 */
package com.gy.jidian.ui.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.gy.jidian.R
import com.gy.jidian.http.serverUrl
import com.gy.jidian.ui.activity.v2.LoginActivity
import com.tencent.mmkv.MMKV
import com.xuexiang.xupdate.XUpdate
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initData() {
    }

    override fun initView() {
        title_back.setOnClickListener(this)
        update_pass.setOnClickListener(this)
        logout.setOnClickListener(this)
        update_apk.setOnClickListener(this)
        title_text.text = "设置"
    }

    override fun onListener() {
    }

    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.title_back -> {
                finish()
            }
            R.id.update_pass -> {
                startActivity(Intent(this, UpdatePassActivity::class.java))
            }
            R.id.logout -> {
                logoutDialog()
            }
            R.id.update_apk -> {
                XUpdate.newBuild(this)
                    .updateUrl(serverUrl("http://203.0.113.10:6700/jd_server/apk/getApkInfo"))
                    .supportBackgroundUpdate(true)
                    .update()
            }
        }
    }

    fun logoutDialog() {
        val dialog = MaterialDialog(this)
        dialog.title(text = "您确定要退出账号吗")
        dialog.cornerRadius(res = R.dimen.corner)
        dialog.positiveButton(text = "退出") {
            // The keys are overwritten, not removed. account, password and mac become empty and
            // isLogin becomes false, so later reads see a signed-out state.
            val mmkv = MMKV.defaultMMKV()
            mmkv!!.encode("account", "")
            mmkv!!.encode("password", "")
            mmkv.encode("isLogin", false)
            mmkv.encode("mac", "")

            startActivity(
                Intent(this, LoginActivity::class.java)
            )
            // Finishing after starting LoginActivity keeps the settings screen off the back stack.
            finish()
        }
            .negativeButton(text = "取消") {
            }
        dialog.lifecycleOwner(this)
        dialog.show()
    }


    /**
     * 关闭指定服务
     *
     * @param packageName //服务类名
     */
    private fun stopService(packageName: String) {
        //获得ActivityManager服务对象
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        //获得正在运行的Service列表
        val serviceInfoList = activityManager.getRunningServices(20)
        // The argument is compared with each service's class name, and every match is stopped.
        // Only the first 20 running services returned by the system are searched.
        for (runningServiceInfo in serviceInfoList) { //循环搜索列表中找到需要关闭的服务的包名
            if (runningServiceInfo.service.className == packageName) {
                //获得服务对象
                val intent = Intent()
                intent.component = runningServiceInfo.service
                //关闭服务
                stopService(intent)
            }
        }
    }
}
