/*
 * Runs a sign-in screen where the user logs in with a phone number and an SMS code. initData fills
 * the account field from saved preferences or the launching intent, and adds a watcher that
 * enables the send button only for 11-character input while no countdown runs. sendCode asks
 * UserRepository for a code, keeps the returned messageId and starts the one-second countdown in
 * timeTask. The login button checks agreement, empty fields and phone format, then calls
 * loginByCode with messageId, code and account; on success it saves the user to mmkv and opens
 * MainActivity. The back key must be pressed twice within two seconds to close every activity.
 */
package com.gy.jidian.ui.activity.v2

import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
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
import com.gy.jidian.http.bean.User
import com.gy.jidian.http.repository.UserRepository
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.ui.activity.MainActivity
import com.gy.jidian.ui.activity.VerifyPhoneActivity
import com.gy.jidian.ui.activity.VerifyPhoneBySmsCodeActivity
import com.gy.jidian.util.checkMobile
import com.gy.jidian.util.v2.ToastUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginByCodeActivity : BaseActivity() {


    /**
     * Set by the first back press and cleared by a runnable 2000 ms later; a second press while it
     * is true finishes all activities.
     */
    private var isExit = false
    /**
     * Becomes true once a code request succeeds.
     */
    var isSend = false

    //网络请求仓库
    var respository: UserRepository = UserRepository()
    /**
     * Cleared when the launching intent supplies an account.
     */
    var isFrist = true
    /**
     * Seconds left in the resend countdown. 60 marks the idle state, because the text watcher
     * enables the send button only when time == 60, and timeTask puts it back to 60 when the
     * countdown ends.
     */
    var time = 60

    /**
     * Holds the id returned by sendSMSCode; loginByCode receives it together with the typed code,
     * so a login pairs the code with the request that sent it.
     */
    var messageId = ""
    /**
     * Toggled by the change_agree row; login is refused while it is false.
     */
    var isAgree: Boolean = false

    //按键点击事件
    override fun myOnClick(v: View?) {
        when (v?.id) {
            R.id.login_tv_btn -> {  //登录按钮

                // The checks run in this order: agreement, then non-empty fields, then phone
                // format. Each failure shows a toast and returns before the loading dialog
                // appears.
                if (!isAgree) {
                    ToastUtil.makeText(
                        this,
                        this.resources.getString(R.string.please_read),
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                if (findViewById<EditText>(R.id.login_et_account).text.toString().length == 0 || findViewById<EditText>(
                        R.id.login_code
                    ).text.toString().length == 0
                ) {
                    ToastUtil.makeText(
                        this,
                        this.resources.getString(R.string.input_all),
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                if (!checkMobile(findViewById<EditText>(R.id.login_et_account).text.toString())) {  //检查手机号码输入格式规则
                    ToastUtil.makeText(
                        this,
                        resources.getString(R.string.input_phone_rule),
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                // The dialog opens before the coroutine and is closed at the end of it, after
                // either result branch.
                showDialog() //显示加载对话框
                // The account is read before launch, but the code is read inside the coroutine;
                // both come from the fields as they are at tap time.
                val account = findViewById<EditText>(R.id.login_et_account).text.toString()
                lifecycleScope.launch(Dispatchers.Main) {
                    var code = findViewById<EditText>(R.id.login_code).text.toString()
                    var rtn = respository.loginByCode(messageId, code, account)

                    when (rtn) {  //判断返回数据是否成功, Result，符合就表示成功
                        is Result.Success<*> -> { //成功
                            App.user = rtn.data as User
                            // These keys are what initData reads later: isLogin together with
                            // account refills the phone field on the next visit.
                            mmkv.encode("account", account)
                            mmkv.encode("password", (rtn.data as User).password)
                            mmkv.encode("isLogin", true)
                            mmkv.encode("userName", (rtn.data as User).name)
                            mmkv.encode("avatar", (rtn.data as User).avatar)
                            mmkv.encode("userId", (rtn.data as User).id)
                            startActivity(
                                Intent(
                                    this@LoginByCodeActivity,
                                    MainActivity::class.java
                                )
                            )
                            // finish() does not stop the coroutine's remaining lines, so
                            // dismissDialog below still runs after a successful login.
                            finish()
                        }
                        is Result.Error -> { //错误提示
                            ToastUtil.makeText(
                                this@LoginByCodeActivity,
                                rtn.exception.message,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    dismissDialog()
                }
            }
            R.id.change_agree -> {
                isAgree = !isAgree
                setAgree()
            }
            R.id.login_send_code -> {
                sendCode()
            }
            R.id.change_passlogin -> {
                val goLogin = Intent(this, LoginActivity::class.java)
                startActivity(goLogin)

            }
            R.id.to_register -> {
                val goTo = Intent(this, VerifyPhoneBySmsCodeActivity::class.java)
                goTo.putExtra("action", VerifyPhoneActivity.TO_REGISTER)
                // Opens SMS verification with the TO_REGISTER action, using request code 1.
                startActivityForResult(goTo, 1)
            }
            R.id.yhxy -> {
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("title", this.resources.getString(R.string.user_agreement))
                this.startActivity(intent)
            }
            R.id.yszc -> {
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("title", this.resources.getString(R.string.privacy_policy))
                this.startActivity(intent)
            }
        }
    }

    /**
     * The phone text is sent as typed, without checkMobile; only the watcher's 11-character rule
     * gates the button. The dialog closes before the result is handled, so it never stays up
     * during the countdown.
     */
    fun sendCode() {  //发送验证码
            showDialog() //显示加载对话框
            lifecycleScope.launch(Dispatchers.Main) {
                var phone = findViewById<EditText>(R.id.login_et_account).text.toString()
                var rtn = respository.sendSMSCode(phone)
                dismissDialog()
                when (rtn) {  //判断返回数据是否成功, Result，符合就表示成功
                    is Result.Success<*> -> { //成功
                        // Stored for the later loginByCode call.
                        messageId = rtn.data as String
                        findViewById<TextView>(R.id.login_send_code).setTextColor(
                            this@LoginByCodeActivity.resources.getColor(
                                R.color.colorHint
                            )
                        )
                        // The button is disabled for clicks and greyed until timeTask restores it.
                        findViewById<TextView>(R.id.login_send_code).isClickable = false
                        isSend = true
                        // timeTask suspends, so this coroutine stays alive for the whole countdown
                        // and ends with the activity's lifecycleScope.
                        timeTask()
                    }
                    is Result.Error -> { //错误提示
                        var msg = rtn.exception.message.toString()
                        ToastUtil.makeText(this@LoginByCodeActivity, msg, Toast.LENGTH_LONG)
                            .show()
                    }
                }
            }

    }

    /**
     * Each call waits one second on the IO dispatcher, decrements time, then switches to Main and
     * either updates the label and calls itself again or resets the button. Example: starting at
     * 60, the first call leaves 59 and shows 59 followed by the can_again_send text; the call that
     * brings time to 0 restores the colour, the send_code text and clickability, then resets time
     * to 60.
     */
    suspend fun timeTask() {
        withContext(Dispatchers.IO) {
            delay(1000)
            // The decrement happens on the IO dispatcher, while the text watcher reads time on the
            // main thread.
            time--
            withContext(Dispatchers.Main) {
                if (time > 0) {
                    findViewById<TextView>(R.id.login_send_code).text =
                        time.toString() + this@LoginByCodeActivity.resources.getString(R.string.can_again_send)
                    timeTask()
                } else {
                    findViewById<TextView>(R.id.login_send_code).setTextColor(
                        this@LoginByCodeActivity.resources.getColor(
                            R.color.colorPrimary
                        )
                    )
                    findViewById<TextView>(R.id.login_send_code).text =
                        this@LoginByCodeActivity.resources.getString(R.string.send_code)
                    findViewById<TextView>(R.id.login_send_code).setEnabled(true)
                    findViewById<TextView>(R.id.login_send_code).isClickable = true
                    // Resetting to 60 lets the text watcher enable the button again on the next
                    // edit.
                    time = 60
                }
            }
        }
    }

    //设置UI界面值
    override fun initData() {
        // The account is filled in only when isLogin was saved as true, which the login success
        // branch does together with account.
        if (mmkv.containsKey("isLogin")) {
            if (mmkv.decodeBool("isLogin")) {
                findViewById<EditText>(R.id.login_et_account).setText(mmkv.decodeString("account"))
                findViewById<TextView>(R.id.login_send_code).setTextColor(
                    this.resources.getColor(
                        R.color.colorPrimary
                    )
                )
                findViewById<TextView>(R.id.login_send_code).isClickable = true
            }
        }

        // An account passed in the intent replaces the saved one. The send button is enabled only
        // when that text is exactly 11 characters long.
        if (intent.getStringExtra("account") != null) {
            findViewById<EditText>(R.id.login_et_account).setText(intent.getStringExtra("account"))
            isFrist = false
            if (findViewById<EditText>(R.id.login_et_account).text.toString().length == 11) {
                findViewById<TextView>(R.id.login_send_code).setTextColor(
                    this@LoginByCodeActivity.resources.getColor(
                        R.color.colorPrimary
                    )
                )
                findViewById<TextView>(R.id.login_send_code).isClickable = true
            }
        }

        findViewById<EditText>(R.id.login_et_account).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
            // Only the length is checked here; the phone format is checked with checkMobile only
            // when the login button is pressed.
            override fun afterTextChanged(s: Editable?) {
                // A running countdown keeps the button inert until it ends.
                if (s.toString().length == 11 && time == 60) {
                    findViewById<TextView>(R.id.login_send_code).setTextColor(
                        this@LoginByCodeActivity.resources.getColor(
                            R.color.colorPrimary
                        )
                    )
                    findViewById<TextView>(R.id.login_send_code).isClickable = true
                } else {
                    findViewById<TextView>(R.id.login_send_code).setTextColor(
                        this@LoginByCodeActivity.resources.getColor(
                            R.color.colorHint
                        )
                    )
                    findViewById<TextView>(R.id.login_send_code).isClickable = false
                }
            }
        })
    }

    /**
     * Mirrors isAgree into the checkbox image, so it has to be called after every toggle to keep
     * the picture and the flag in step.
     */
    fun setAgree() {
        if (isAgree) {  //同意勾选
            findViewById<ImageView>(R.id.is_agree).setBackgroundResource(R.drawable.seled)
        } else {    //不同意
            findViewById<ImageView>(R.id.is_agree).setBackgroundResource(R.drawable.unsel)
        }
    }

    //设置点击监听
    override fun initView() {

        // Every listed view routes to myOnClick through the shared listener, where the view id
        // chooses the branch.
        findViewById<TextView>(R.id.login_tv_btn).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.change_agree).setOnClickListener(this)

        findViewById<TextView>(R.id.to_register).setOnClickListener(this)

        findViewById<TextView>(R.id.login_send_code).setOnClickListener(this)

        findViewById<TextView>(R.id.change_passlogin).setOnClickListener(this)

        findViewById<TextView>(R.id.yhxy).setOnClickListener(this)

        findViewById<TextView>(R.id.yszc).setOnClickListener(this)

    }

    //退出
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // For the back key, super is not called, so exit() alone decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun exit() {
        // The no-argument Handler is bound to the looper of the calling thread, so the reset
        // runnable runs on the main thread that handles key events.
        val handler = Handler()
        if (!isExit) {
            isExit = true
            ToastUtil.makeText(
                applicationContext,
                resources.getString(R.string.exit_again_pass),
                Toast.LENGTH_SHORT
            ).show()
            // Example: a press at 0 s shows the toast, a press at 1.5 s closes all activities, and
            // a press at 2.5 s shows the toast again.
            handler.postDelayed(Runnable { isExit = false }, 2000)
        } else ActivitysManager.get().finishAllActivity()
    }

    //布局文件
    override fun getLayoutId(): Int {
        // Supplies the layout that holds every view id this activity looks up.
        return R.layout.activity_v2_login_by_code
    }

    override fun onListener() {

    }
}
