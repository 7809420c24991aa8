/*
 * Collects a new password twice for the phone number handed over by the launching screen, checks
 * it locally, then registers the account through UserRepository. initData stores the phone extra
 * in phoneNumber, and register is reached only from myOnClick after every local check passes. On
 * success the phone number and password go to LoginActivity and this screen finishes. On failure
 * the error text is shown and the user stays here. The back control asks for confirmation before
 * leaving.
 */
package com.gy.jidian.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.UserRepository
import com.gy.jidian.ui.activity.v2.LoginActivity
import com.gy.jidian.util.checkPass
import com.gy.jidian.util.v2.ToastUtil
import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RegisterActivity : BaseActivity() {

    var repository = UserRepository()
    /**
     * Empty until initData runs; it is then sent both as the register account and as the login
     * account extra.
     */
    var phoneNumber: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        r_back!!.setOnClickListener(this)
        register_tv_btn!!.setOnClickListener(this)
    }

    override fun initData() {
        phoneNumber = intent.getStringExtra("phone").toString()
    }

    override fun onListener() {

    }

    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.r_back -> showFinishDialog()
            R.id.register_tv_btn -> {
                val password = register_et_password!!.text.toString()
                val password2 = register_et_password2!!.text.toString()
                // The checks run in order: empty fields, then format, then match. Only the first
                // failing rule is shown, and nothing is sent until all three pass.
                if (password.isEmpty() || password2.isEmpty()) {
                    ToastUtil.makeText(this, "请全部填写完成后提交", Toast.LENGTH_LONG).show()
                    return
                }

                if (!checkPass(password)) {
                    ToastUtil.makeText(this, "请输入6到16位字母加数字组成的密码", Toast.LENGTH_LONG).show()
                    return
                }
                if (password != password2) {
                    ToastUtil.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show()
                    return
                }
                register()
            }
        }
    }

    fun register() {
        showDialog()
        lifecycleScope.launch(Dispatchers.Main) {
            // The password is read from the field again inside the coroutine instead of being
            // passed from myOnClick.
            val password = register_et_password!!.text.toString()
            val result = repository.register(phoneNumber, password)
            // The progress dialog is dismissed before branching, so it closes on both success and
            // failure.
            dismissDialog()
            when (result) {
                is Result.Success -> {
                    ToastUtil.makeText(
                        this@RegisterActivity,
                        "注册成功",
                        Toast.LENGTH_LONG
                    ).show()

                    val intent = Intent(this@RegisterActivity, LoginActivity::class.java)

                    // LoginActivity receives the credentials under the account and password keys.
                    intent.putExtra("account", phoneNumber);
                    intent.putExtra("password", register_et_password!!.text.toString());
                    startActivity(intent)

                    // Finishing removes the registration screen from the back stack once the login
                    // screen is open.
                    finish()
                }
                else -> {
                    ToastUtil.makeText(
                        this@RegisterActivity,
                        (result as Result.Error).exception.message.toString(),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    fun showFinishDialog() {
        val dialog = MaterialDialog(this)
        dialog.title(text = "确定返回？")
        dialog.message(text = "返回后，您将放弃本次注册")
        dialog.cornerRadius(res = R.dimen.corner)
        dialog.positiveButton(text = "是") {
            lifecycleScope.launch(Dispatchers.Main) {
                finish()
            }
        }
            .negativeButton(text = "否") {
                dialog.dismiss()
            }
        // Tying the dialog to this activity's lifecycle lets it be dismissed when the activity is
        // destroyed.
        dialog.lifecycleOwner(this)
        dialog.show()
    }

}
