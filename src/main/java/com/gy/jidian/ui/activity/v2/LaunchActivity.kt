/*
 * Splash screen that waits three seconds, then opens one of three screens based on flags kept in
 * mmkv. If a saved login exists, it is retried with the stored account and password. Success
 * copies the user into App.user and mmkv and opens MainActivity; failure opens LoginActivity.
 * Otherwise the isFrist flag chooses between LoginActivity and the introduction. Each branch
 * finishes this activity after starting the next one.
 */
package com.gy.jidian.ui.activity.v2

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.UserRepository
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.ui.activity.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LaunchActivity : BaseActivity() {

    var respository: UserRepository = UserRepository()
    override fun getLayoutId() = R.layout.activity_launch

    override fun initView() {

    }

    override fun onListener() {

    }

    override fun initData() {
        if (mmkv.decodeBool("isLogin")){
            lifecycleScope.launch(Dispatchers.Main) {
                delay(3000)
                // A missing stored value becomes the text "null" through toString, and that text
                // is what gets passed to login.
                val res = respository.login(mmkv.decodeString("account").toString(), mmkv.decodeString("password").toString())
                if (res is Result.Success) {
                    App.user = res.data
                    mmkv.encode("userName", res.data.name)
                    mmkv.encode("userId", res.data.id)
                    mmkv.encode("avatar",res.data.avatar)
                    startActivity(Intent(this@LaunchActivity, MainActivity::class.java))
                    finish()
                    return@launch
                }else{
                    startActivity(Intent(this@LaunchActivity, LoginActivity::class.java))
                    finish()
                    return@launch
                }

            }
            return
        }
        // The key must exist as well as be false, so a fresh install with no isFrist key falls
        // through to the introduction.
        if (!mmkv.decodeBool("isFrist")&&mmkv.containsKey("isFrist")){
            lifecycleScope.launch(Dispatchers.Main) {
                delay(3000)
                startActivity(Intent(this@LaunchActivity,LoginActivity::class.java))
                finish()
                return@launch
            }
            return
        }
        lifecycleScope.launch(Dispatchers.Main) {
            delay(3000)
            // This is written before leaving so that the next launch takes the LoginActivity
            // branch instead.
            mmkv.encode("isFrist",false)
            startActivity(Intent(this@LaunchActivity, IntroductoryActivity::class.java))
            finish()
        }
    }

    override fun myOnClick(v: View?) {

    }

}
