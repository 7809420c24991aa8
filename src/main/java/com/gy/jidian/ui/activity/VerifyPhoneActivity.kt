/*
 * Checks a typed phone number with the JVerification one-key token and the server, then opens the
 * next screen. initData reads the "action" extra into to_action. myOnClick either validates the
 * number and calls verify, or forwards the same action to the SMS-code screen. verify requests a
 * token, calls the register or forget endpoint depending on to_action, and routes on success. On
 * error it locks the button while timeTask counts time down.
 */
package com.gy.jidian.ui.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.UserRepository
import com.gy.jidian.util.LogUtil
import com.gy.jidian.util.checkMobile
import com.gy.jidian.util.v2.ToastUtil
import kotlinx.android.synthetic.main.activity_verify_phone.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VerifyPhoneActivity : BaseActivity() {
     /**
      * Values for the "action" extra; TO_REGISTER selects the register endpoint and screen,
      * TO_UPDATEPASS the password-reset screen.
      */
     companion object{
        const val TO_REGISTER =  121
        const val TO_UPDATEPASS =  122
    }

    var repository = UserRepository()
    var isVerify = false
    /**
     * Stays 0 when the launching intent carries no "action" extra, which takes the forget endpoint
     * and opens no next screen on success.
     */
    var to_action = 0
    /**
     * Seconds left in the lockout after a failed check; timeTask restores it to 60 once the
     * countdown ends.
     */
    var time = 60
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        vp_back.setOnClickListener(this)
        verify_to_smscode.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        verify_onekey.setOnClickListener(this)
        verify_to_smscode.setOnClickListener(this)
    }

    override fun initData() {
        to_action = intent.getIntExtra("action",0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_verify_phone
    }

    override fun onListener() {
    }

    override fun myOnClick(v: View?) {
        when(v!!.id){
            R.id.vp_back ->{
                finish()
            }
            R.id.verify_onekey ->{
                // An invalid number stops here with a toast, so no token is requested.
                if (!verify_phone.text.toString().checkMobile()){
                    ToastUtil.makeText(this,"请输入11位有效手机号进行验证",Toast.LENGTH_LONG).show()
                    return
                }
                verify()
            }
            R.id.verify_to_smscode ->{
                var intent = Intent(this,VerifyPhoneBySmsCodeActivity::class.java)
                // The action is passed through unchanged so the SMS path can reach the same next
                // screen.
                intent.putExtra("action",to_action)
                startActivity(intent)
            }
        }
    }

    fun verify() {

        // Only code 2000 continues to the server check; any other code shows content as a toast.
        JVerificationInterface.getToken(this){code, content, operator->
            if(code == 2000){
                showDialog()
                lifecycleScope.launch (Dispatchers.Main){
                    // Any action other than TO_REGISTER, including 0 and TO_UPDATEPASS, goes to
                    // the forget endpoint.
                    var res = if(to_action != TO_REGISTER){
                        repository.verifyPhoneForForget(verify_phone.text.toString(),content)
                    }else{
                        repository.verifyPhone(verify_phone.text.toString(),content)
                    }
                    // Dismissed before branching, so the dialog closes on both success and error.
                    dismissDialog()
                    LogUtil.e("Verify",res.toString())
                    when(res){
                        is Result.Success ->{
                            ToastUtil.makeText(this@VerifyPhoneActivity,"认证通过",Toast.LENGTH_LONG).show()
                            isVerify = true
                            verify_onekey.isClickable = false
                            verify_onekey.isEnabled = false
                            verify_onekey.text = "认证通过"
                            if (to_action == TO_REGISTER){
                                var intent = Intent(this@VerifyPhoneActivity,RegisterActivity::class.java)
                                intent.putExtra("phone",verify_phone.text.toString())
                                startActivity(intent)
                            }else if(to_action == TO_UPDATEPASS){
                                var intent = Intent(this@VerifyPhoneActivity,ForgetPassActivity::class.java)
                                // The id from the forget endpoint's result is what the reset
                                // screen receives as "userId".
                                intent.putExtra("userId",res.data.id)
                                startActivity(intent)
                            }
                        }
                        is Result.Error ->{
                            ToastUtil.makeText(this@VerifyPhoneActivity,res.exception.message,Toast.LENGTH_LONG).show()
                            verify_onekey.text = "认证未通过，60s后重新认证"
                            // The button is disabled before timeTask runs, so it cannot be pressed
                            // again until the countdown re-enables it.
                            verify_onekey.isClickable = false
                            verify_onekey.isEnabled = false
                            timeTask()
                        }
                    }
                }
            }
            else{
                ToastUtil.makeText(this,content,Toast.LENGTH_LONG).show()
            }
        }
    }

    // Counts down once per second, then re-enables the one-key verify button
    suspend fun timeTask(){
        withContext(Dispatchers.IO){
            delay(1000)
            time--
            withContext(Dispatchers.Main){
                // Example: time starts at 60, and the first tick drops it to 59 and shows 59
                // seconds. On the sixtieth tick it reaches 0, so the button is re-enabled and time
                // is reset to 60 for the next failure.
                if (time>0){
                    verify_onekey.text = "认证未通过，${time}秒后可认证"
                    timeTask()
                }else{
                    verify_onekey.text = "本机号码一键认证"
                    verify_onekey.isEnabled = true
                    verify_onekey.isClickable = true
                    time = 60
                }
            }
        }
    }
}
