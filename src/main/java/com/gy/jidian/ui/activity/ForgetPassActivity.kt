/*
 * Lets a user set a new password for the account whose userId came in the launching Intent. A tap
 * on the submit button runs the checks in myOnClick: both fields filled, the first passing
 * checkPass, and both matching. Only then does forget() send the new password through
 * UserRepository. On success it opens LoginActivity and closes this screen. Any other result shows
 * the error message, and the back control just finishes.
 */
package com.gy.jidian.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.UserRepository
import com.gy.jidian.ui.activity.v2.LoginActivity
import com.gy.jidian.util.checkPass
import com.gy.jidian.util.v2.ToastUtil
import kotlinx.android.synthetic.main.activity_forgetpass.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ForgetPassActivity : BaseActivity() {

    var repository = UserRepository()
    var userId: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_forgetpass
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        r_back.setOnClickListener(this)
        forget_tv_btn.setOnClickListener(this)
    }

    override fun initData() {
        // If the extra is absent, toString() on the null gives the text "null", so userId is never
        // left empty here.
        userId = intent.getStringExtra("userId").toString()
    }

    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.forget_tv_btn -> {
                // Both fields are trimmed, so input made only of spaces counts as unfilled and
                // falls to the "fill everything" toast.
                if (forget_et_password.text.toString().trim().isNotEmpty() && forget_et_password2.text.toString().trim().isNotEmpty()) {
                    //  判断密码是否为6~16位字母加数字
                    if (!checkPass(forget_et_password.text.toString().trim())) {
                        ToastUtil.makeText(
                            this,
                            "请输入6到16位字母加数字组成的密码",
                            Toast.LENGTH_LONG
                        ).show()
                        // Returning early keeps forget() and the network call from running on a
                        // badly formed password.
                        return
                    }
                    // The comparison is made after trimming, so "abc123 " and "abc123" are treated
                    // as equal.
                    if (forget_et_password.text.toString().trim() != forget_et_password2.text.toString().trim()) {
                        ToastUtil.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show()
                        return
                    }
                    forget()
                } else {
                    ToastUtil.makeText(
                        this,
                        "请全部填写完成后提交",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            R.id.r_back -> finish()
        }
    }

    /**
     * @Description:   找回密码
     */
    fun forget() {
        showDialog()
        lifecycleScope.launch(Dispatchers.Main) {
            // The request carries the trimmed first field, the same value that passed checkPass
            // and the match check.
            val result = repository.updatePass(userId, forget_et_password.text.toString().trim())
            // The dialog is closed before branching, so it goes away on both success and failure.
            dismissDialog()
            when (result) {
                is Result.Success -> {
                    ToastUtil.makeText(
                        this@ForgetPassActivity,
                        "修改成功",
                        Toast.LENGTH_LONG
                    ).show()
                    // The activity finishes after starting login, so pressing back from login does
                    // not return to this form.
                    val intent = Intent(this@ForgetPassActivity, LoginActivity().javaClass)
                    startActivity(intent)
                    finish()
                }
                else -> ToastUtil.makeText(
                    this@ForgetPassActivity,
                    (result as Result.Error).exception.message.toString(),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    override fun onListener() {
    }
}
