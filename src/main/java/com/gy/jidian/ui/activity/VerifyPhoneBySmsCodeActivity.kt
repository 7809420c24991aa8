/*
 * Verifies a phone number by SMS code before registration or password recovery, with the mode
 * taken from the "action" intent extra in initData. Text watchers enable the send and next
 * buttons, and the click handler validates input before sendCode or verifyCode run. sendCode
 * stores the number and the returned messageId, then runs the timeTask countdown. verifyCode
 * submits the number, messageId and typed code, and on success opens the registration or
 * reset-password screen. The shared fields time, isSend, account and messageId connect these
 * steps, so a code must be sent before verification can start.
 */
package com.gy.jidian.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.UserRepository
import com.gy.jidian.util.checkMobile
import com.gy.jidian.util.v2.ToastUtil

import kotlinx.android.synthetic.main.activity_v2_verify_phone_by_smscode.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VerifyPhoneBySmsCodeActivity : BaseActivity() {

    /**
     * Compared with VerifyPhoneActivity.TO_REGISTER and TO_UPDATEPASS; any other value gives an
     * empty title and calls neither send endpoint.
     */
    var to_action = 0
    /**
     * Set to true after the first successful send and never reset, so it gates the next button
     * from then on.
     */
    var isSend = false
    var repository = UserRepository()
    /**
     * Countdown seconds. The value 60 also means no countdown is running, which the phone watcher
     * checks before arming the send button.
     */
    var time = 60
    /**
     * Returned by a successful send and passed back to the server in verifyCode, so it always
     * belongs to the latest send.
     */
    var messageId = ""
    /**
     * The number the code was last sent to; verifyCode refuses to run if the field no longer
     * matches it.
     */
    var account = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        vc_back.setOnClickListener(this)

        verify_send_code.setOnClickListener(this)
        verify_next.setOnClickListener(this)

        verify_phone_sms.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any 11 characters arm the button, unless a countdown is running. The click
                // handler still validates the format with checkMobile.
                if (s.toString().length == 11 && time == 60) {
                    verify_send_code.setTextColor(resources.getColor(R.color.colorPrimary))
                    verify_send_code.setClickable(true)
                } else {
                    verify_send_code.setTextColor(resources.getColor(R.color.colorHint))
                    verify_send_code.setClickable(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        verify_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Requires exactly 6 characters and a completed send; this runs only when the code
                // field changes.
                if (s.toString().length == 6 && isSend) {
                    verify_next.setBackgroundResource(R.drawable.btn_bg_blue)
                    verify_next.setEnabled(true)
                    verify_next.setClickable(true)
                } else {
                    verify_next.setBackgroundResource(R.drawable.btn_bg_blue_disable)
                    verify_next.setEnabled(false)
                    verify_next.setClickable(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun initData() {
        to_action = intent.getIntExtra("action",0)
        // 121: register, 122: retrieve password
        title_text.text = if(to_action== VerifyPhoneActivity.TO_REGISTER) "欢迎注册迹点" else if(to_action== VerifyPhoneActivity.TO_UPDATEPASS) "找回密码" else ""
    }

    override fun getLayoutId() = R.layout.activity_v2_verify_phone_by_smscode

    override fun onListener() {

    }

    override fun myOnClick(v: View?) {
        when (v!!.id) {

            R.id.vc_back -> {
                finish()
            }

            R.id.verify_send_code -> {
                if (!checkMobile(verify_phone_sms.text.toString())) {
                    ToastUtil.makeText(this, "请输入11位有效手机号进行验证", Toast.LENGTH_LONG).show()
                } else {
                    sendCode()
                }
            }

            R.id.verify_next -> {
                if (!checkMobile(verify_phone_sms.text.toString())) {
                    ToastUtil.makeText(this, "请输入11位有效手机号进行验证", Toast.LENGTH_LONG).show()
                } else if (verify_code.text.isEmpty()) {
                    ToastUtil.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show()
                } else if (!isSend) {
                    ToastUtil.makeText(this, "请先发送验证码", Toast.LENGTH_LONG).show()
                } else {
                    verifyCode()
                }
            }
        }
    }

    fun sendCode() {
        account = verify_phone_sms.text.toString()
        showDialog()
        lifecycleScope.launch(Dispatchers.Main) {
            // Picks the register or forgot-password send endpoint from to_action.
            val result =  if(to_action==VerifyPhoneActivity.TO_REGISTER) repository.sendSMSCodeForRegister(account) else if(to_action==VerifyPhoneActivity.TO_UPDATEPASS) repository.sendSMSCodeForForget(account) else null
            // Dismissed before branching, so the dialog closes on both success and error.
            dismissDialog()
            if (result is  Result.Success) {
                messageId = result.data
                // Disabled at once. From the first tick onward time is below 60, so typing in the
                // phone field cannot re-enable it during the countdown.
                verify_send_code.setTextColor(resources.getColor(R.color.colorHint))
                verify_send_code.setClickable(false)
                isSend = true
                // Suspends this coroutine for the whole countdown; because it runs in
                // lifecycleScope, the countdown stops when the activity is destroyed.
                timeTask()
            } else {
                ToastUtil.makeText(
                    this@VerifyPhoneBySmsCodeActivity,
                    (result as Result.Error).exception.message.toString(),
                    Toast.LENGTH_LONG
                ).show()
            }

        }
    }

    // Counts down one second per call and re-arms the send button when it reaches zero
    suspend fun timeTask(){
        // Waits on IO and updates the views on Main, then calls itself again. For example, time 60
        // becomes 59 after one second and shows "59秒后可发送". After 60 calls time reaches 0, which
        // restores the label and resets time to 60.
        withContext(Dispatchers.IO) {
            delay(1000)
            time--
            withContext(Dispatchers.Main){
                if(time>0){
                    verify_send_code.setText("${time}秒后可发送")
                    timeTask()
                }else{
                    verify_send_code.setText("发送验证码")
                    verify_send_code.setTextColor(resources.getColor(R.color.colorPrimary))
                    verify_send_code.setClickable(true)
                    time = 60
                }
            }
        }
    }

    fun verifyCode() {
        // Stops a changed number from being checked against a code sent to another phone.
        if(account!=verify_phone_sms.text.toString()){
            ToastUtil.show("您提交的手机号有误")
            return
        }
        lifecycleScope.launch(Dispatchers.Main) {

            // Sends the number, the messageId from the last send and the typed code together.
            val result = repository.verifyCode(account,messageId,verify_code.text.toString())

            if (result is  Result.Success) {
                if(to_action==VerifyPhoneActivity.TO_REGISTER){
                    // Registration receives the verified phone number as "phone".
                    startActivity(Intent(this@VerifyPhoneBySmsCodeActivity, RegisterActivity::class.java).apply { putExtra("phone",account) })
                    finish()
                }else if(to_action==VerifyPhoneActivity.TO_UPDATEPASS){
                    startActivity(Intent(this@VerifyPhoneBySmsCodeActivity, ForgetPassActivity::class.java).apply {
                        // Password recovery receives the id from the verify response as "userId"
                        // instead of the phone number.
                        putExtra("userId",result.data.id)
                    })
                    finish()
                }
            } else {
                ToastUtil.makeText(this@VerifyPhoneBySmsCodeActivity,  (result as Result.Error).exception.message.toString(), Toast.LENGTH_LONG).show()
            }

        }
    }
}
