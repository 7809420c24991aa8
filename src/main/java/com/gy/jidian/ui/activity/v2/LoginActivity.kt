/*
 * Login screen that checks the form and calls UserRepository.login in a coroutine. On success it
 * saves the user to App.user and the credentials and isLogin flag to mmkv, then moves on. The
 * fields can be filled from a saved login, from intent extras, or from what
 * VerifyPhoneBySmsCodeActivity returns for request code 1. Login stays blocked until the agreement
 * toggle (isAgree, drawn by setAgree) is on. Back needs two presses within two seconds to close
 * every activity through ActivitysManager.
 */
package com.gy.jidian.ui.activity.v2

import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.gy.jidian.ActivitysManager
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.UserRepository
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.ui.activity.MainActivity
import com.gy.jidian.ui.activity.VerifyPhoneActivity
import com.gy.jidian.ui.activity.VerifyPhoneBySmsCodeActivity
import com.gy.jidian.util.checkMobile
import com.gy.jidian.util.v2.ToastUtil
import com.gy.jidian.view.EditPassText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity() {

    var respository: UserRepository = UserRepository()
    var isFrist= true

    override fun getLayoutId()=R.layout.activity_v2_login

    override fun onListener() {

    }
    /**
     * This starts false, so every login attempt is refused until the change_agree row has been
     * tapped once.
     */
    var isAgree=false
    /**
     * The icon is not tied to isAgree, so this must be called after each change to keep the
     * picture in step.
     */
    fun setAgree(){
        if (isAgree){
            findViewById<ImageView>(R.id.is_agree).setBackgroundResource(R.drawable.seled)
        }else{
            findViewById<ImageView>(R.id.is_agree).setBackgroundResource(R.drawable.unsel)
        }
    }
    /**
     * Each view uses this activity as its click listener, and their ids are the cases handled in
     * myOnClick.
     */
    override fun initView() {
        findViewById<TextView>(R.id.login_tv_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.to_register).setOnClickListener(this)
        findViewById<TextView>(R.id.forget_pass).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.change_agree).setOnClickListener(this)
        findViewById<TextView>(R.id.change_codelogin).setOnClickListener(this)
        findViewById<TextView>(R.id.yhxy).setOnClickListener(this)
        findViewById<TextView>(R.id.yszc).setOnClickListener(this)
    }

    /**
     * Saved credentials are applied first and intent extras second, so an account passed in the
     * intent overwrites the saved one.
     */
    override fun initData() {
        if (mmkv.containsKey("isLogin") && mmkv.decodeBool("isLogin")) {
            findViewById<EditText>(R.id.login_et_account).setText( mmkv.decodeString("account"))
            findViewById<EditPassText>(R.id.login_et_password).setText( mmkv.decodeString("password"))
        }
        if (intent.getStringExtra("account")!=null){
            findViewById<EditText>(R.id.login_et_account).setText( intent.getStringExtra("account"))
            findViewById<EditPassText>(R.id.login_et_password).setText( intent.getStringExtra("password"))
            isFrist=false
        }
    }

    override fun myOnClick(v: View?) {
        when (v?.id) {
            // Three checks run in order: agreement, both fields filled, and the account passing
            // checkMobile. The first to fail shows its toast and stops the login.
            R.id.login_tv_btn -> {
                if (!isAgree){
                    ToastUtil.makeText(this, resources.getString(R.string.please_read), Toast.LENGTH_LONG).show()
                    return
                }
                if (findViewById<EditText>(R.id.login_et_account).text.toString().isEmpty() ||
                        findViewById<EditPassText>(R.id.login_et_password).text.toString().isEmpty()
                ) {
                    ToastUtil.makeText(this, resources.getString(R.string.input_all), Toast.LENGTH_LONG).show()
                    return
                }
                if (!checkMobile( findViewById<EditText>(R.id.login_et_account).text.toString())) {
                    ToastUtil.makeText(this, resources.getString(R.string.input_phone_rule), Toast.LENGTH_LONG).show()
                    return
                }
                // The dialog is dismissed at the end of the coroutine, whichever way the login
                // goes.
                showDialog()
                val account =findViewById<EditText>(R.id.login_et_account).text.toString() 
                val password = findViewById<EditPassText>(R.id.login_et_password).text.toString()
                lifecycleScope.launch(Dispatchers.Main) {
                    val res = respository.login(account, password)
                    if (res is Result.Success) {
                        App.user = res.data
                        mmkv.encode("account", account)
                        mmkv.encode("password", password)
                        mmkv.encode("isLogin", true)
                        mmkv.encode("userId", res.data.id)
                        mmkv.encode("userName", res.data.name)
                        mmkv.encode("avatar",res.data.avatar)
                        // This is the same test the launch screen uses for isFrist. MainActivity
                        // opens only once isFrist2 exists and is false. An absent key means first
                        // login, which shows the guidance and then stores false.
                        if (!mmkv.decodeBool("isFrist2")&&mmkv.containsKey("isFrist2")){
                            startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                            finish()
                        }else{
                            // The outer coroutine does not wait for this one, so the dialog closes
                            // at once while the guidance screen opens three seconds later.
                            this@LoginActivity.lifecycleScope.launch(Dispatchers.Main) {
                                delay(3000)
                                mmkv.encode("isFrist2",false)
                                startActivity(Intent(this@LoginActivity, NoviceGuidanceActivity::class.java))
                                finish()
                            }
                        }

                    } else {
                        // Every result that is not Success is handled as Result.Error. Its
                        // exception message is logged and shown as a toast, and the user stays on
                        // this screen.
                        res as Result.Error
                        Log.e("LoginActivity", res.exception.message.toString())
                        ToastUtil.makeText(this@LoginActivity, res.exception.message, Toast.LENGTH_LONG).show()
                    }
                    dismissDialog()
                }
            }
            // Register and forgotten password open the same verification screen, told apart by the
            // action extra. Both use request code 1, so onActivityResult refills the fields after
            // either one.
            R.id.to_register -> {
                val intent  =Intent(this,VerifyPhoneBySmsCodeActivity::class.java)
                intent.putExtra("action",VerifyPhoneActivity.TO_REGISTER)
                startActivityForResult(intent,1)
            }
            R.id.forget_pass -> {
                val intent  =Intent(this,VerifyPhoneBySmsCodeActivity::class.java)
                intent.putExtra("action",VerifyPhoneActivity.TO_UPDATEPASS)
                startActivityForResult(intent,1)
            }
            R.id.change_agree->{
                isAgree=!isAgree
                setAgree()
            }
            R.id.change_codelogin->{
                startActivity(Intent(this,LoginByCodeActivity::class.java))
            }
            R.id.yhxy -> {
                val intent =Intent(this,WebActivity::class.java)
                intent.putExtra("title",resources.getString(R.string.user_agreement))
                startActivity(intent)
            }
            R.id.yszc -> {
                val intent =Intent(this,WebActivity::class.java)
                intent.putExtra("title",resources.getString(R.string.privacy_policy))
                startActivity(intent)
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK && data !=null){
            findViewById<EditText>(R.id.login_et_account).setText(data.getStringExtra("account"))
            findViewById<EditPassText>(R.id.login_et_password).setText(data.getStringExtra("password"))
        }
    }
    /**
     * 退出方法
     */
    private var isExit = false
    /**
     * The back key goes to exit without calling super, while other keys keep their normal
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit()
            return false
        } else return super.onKeyDown(keyCode, event)
    }

    /**
     * The first press sets isExit and posts a reset after 2000 ms, and a press while it is still
     * true finishes every activity. For example, presses at 0 ms and 1500 ms exit, while presses
     * at 0 ms and 2500 ms just show the toast again.
     */
    private fun exit() {
        val mHandler = Handler()
        if (!isExit) {
            isExit = true
            ToastUtil.makeText(applicationContext, resources.getString(R.string.exit_again_pass), Toast.LENGTH_SHORT).show()
            mHandler.postDelayed({ isExit = false }, 2000)
        } else {
            ActivitysManager.get().finishAllActivity()
        }
    }
}
