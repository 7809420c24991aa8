/*
 * Verifies the phone number of the stored account by SMS code before letting the user change the
 * password. initView shows the number masked and wires the clicks. The get-code button calls
 * sendCode; on success it stores messageId, sets isSend and runs the countdown in timeTask. The
 * next-step button goes ahead only once isSend is true. verifyCode then sends account, messageId
 * and the typed code to the repository and, when a user comes back, opens UpdatePassActivity with
 * that user's id and closes this screen.
 */
package com.gy.jidian.ui.activity.v2

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.UserRepository
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.util.v2.ToastUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 验证手机号
 */
class VerPhoneActivity : BaseActivity() {

    /**
     * Set only after a send succeeds, so the next-step button cannot reach verifyCode before
     * messageId has been filled.
     */
    var isSend=false
    var repository = UserRepository()
    var account = ""
    /**
     * Seconds left before the get-code button is enabled again; timeTask lowers it each second and
     * sets it back to 60 at zero.
     */
    var time = 60
    /**
     * Id returned by sendSMSCodeForForget; verifyCode sends it back together with the typed code.
     */
    var messageId=""

    override fun getLayoutId(): Int {
        return R.layout.activity_v2_setting_vphone
    }

    override fun initView() {
        // With no transformation method the code field shows its text as typed.
        findViewById<EditText>(R.id.vphone_code).transformationMethod =null
        account = mmkv.decodeString("account").toString()
        // Keeps indices 0–2 and 7–10 and masks the rest, so "12345678901" is shown as
        // "123****8901".
        findViewById<TextView>(R.id.vphone_phone).text="${account.substring(0,3)}****${account.substring(7,11)}"
        findViewById<TextView>(R.id.title_text).text = resources.getString(R.string.auth_phone)
        findViewById<TextView>(R.id.title_other_text).text=resources.getString(R.string.next_step)
        findViewById<RelativeLayout>(R.id.title_other).visibility=View.VISIBLE
        findViewById<RelativeLayout>(R.id.title_other).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        findViewById<TextView>(R.id.vphone_get_code).setOnClickListener(this)
    }

    override fun initData() {

    }

    override fun onListener() {

    }

    override fun myOnClick(v: View?) {
        when (v!!.id){
            R.id.title_back->finish()
            R.id.vphone_get_code->sendCode()
            R.id.title_other->{
                // Before any successful send only a prompt is shown, so verification always has a
                // messageId from a send.
                if (isSend){
                    verifyCode()
                }else{
                    ToastUtil.makeText(this, resources.getString(R.string.please_input_code), Toast.LENGTH_LONG).show()
                }

            }
        }

    }

    fun sendCode() {
        showDialog()
        lifecycleScope.launch(Dispatchers.Main){
            val result = repository.sendSMSCodeForForget(account)
            // The dialog closes whatever the result; the button is disabled only on success, so a
            // failed send can be tried again.
            dismissDialog()
            if (result is Result.Success) {
                messageId = result.data
                findViewById<TextView>(R.id.vphone_get_code).setTextColor(resources.getColor(R.color.colorHint))
                findViewById<TextView>(R.id.vphone_get_code).isClickable = false
                isSend = true
                // timeTask suspends, so this coroutine stays alive for the whole countdown.
                timeTask()
            }else{
                // Any result that is not Success is cast to Result.Error.
                val str = (result as Result.Error).exception.message.toString()
                ToastUtil.makeText(this@VerPhoneActivity, str, Toast.LENGTH_LONG).show()
            }
        }

    }
    /**
     * Each call waits one second, lowers time and calls itself again while time is still positive.
     * Starting at 60, the label shows 59 down to 1, and the button is restored after the 60th
     * second.
     */
    suspend fun timeTask(){
        withContext(Dispatchers.IO) {
            delay(1000)
            time-=1
            withContext(Dispatchers.Main){
                if (time>0){
                    findViewById<TextView>(R.id.vphone_get_code).text="${time}${resources.getString(R.string.can_again_send)}"
                    timeTask()
                }else{
                    findViewById<TextView>(R.id.vphone_get_code).text=resources.getString(R.string.send_code)
                    findViewById<TextView>(R.id.vphone_get_code).setTextColor(resources.getColor(R.color.colorPrimary))
                    findViewById<TextView>(R.id.vphone_get_code).isClickable = true
                    // Reset so the next send starts a new 60-second countdown.
                    time=60
                }
            }

        }
    }
    fun verifyCode(){
        lifecycleScope.launch(Dispatchers.Main){
            // Codes shorter than six characters are refused before any request is made; longer
            // input is still sent.
            if(findViewById<EditText>(R.id.vphone_code).text.toString().length<6){
                ToastUtil.show(resources.getString(R.string.please_input_six_code))
                return@launch
            }
            val code=findViewById<EditText>(R.id.vphone_code).text.toString()
            val result=repository.verifyCode(account, messageId, code)
            Log.e("result",result.toString())
            if (result is Result.Success){
                // A Success with null data means no matching account was found.
                if (result.data==null){
                    ToastUtil.makeText(this@VerPhoneActivity,resources.getString(R.string.account_is_null),Toast.LENGTH_LONG).show()
                }else{
                    val intent=Intent(this@VerPhoneActivity,UpdatePassActivity::class.java)
                    intent.putExtra("userId",result.data.id)
                    startActivity(intent)
                    // Closing this screen keeps back navigation from returning to an already used
                    // code.
                    finish()
                }
            }else{
                ToastUtil.makeText(this@VerPhoneActivity, (result as Result.Error).exception.message.toString(), Toast.LENGTH_LONG).show()
            }
        }

    }



}
