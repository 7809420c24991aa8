/*
 * Lets a signed-in user change their password. A click on the update button checks that all three
 * fields are filled and that both new entries match, then calls updatePass. updatePass shows a
 * dialog, signs in with the stored account and the old password, and sends the new password for
 * the current user id only if that sign-in succeeds. It then hides the dialog and shows the
 * outcome.
 */
package com.gy.jidian.ui.activity

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.UserRepository
import com.gy.jidian.util.v2.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdatePassActivity : BaseActivity() {

    /**
     * The same repository makes both the sign-in check and the password update.
     */
    var repository = UserRepository()

    override fun initView() {
        findViewById<TextView>(R.id.title_text).text = "修改密码"
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        findViewById<Button>(R.id.update).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update_pass
    }

    override fun onListener() {
    }

    override fun myOnClick(v: View?) {
        // Clicks on views with any other id are ignored.
        when (v!!.id) {
            R.id.title_back -> {
                finish()
            }
            R.id.update -> {
                // Empty fields are checked first, so the mismatch message appears only when all
                // three fields are filled.
                if (findViewById<EditText>(R.id.old_pass).text.isNullOrEmpty()
                    || findViewById<EditText>(R.id.new_pass).text.isNullOrEmpty()
                    || findViewById<EditText>(R.id.new_pass_again).text.isNullOrEmpty()
                ) {
                    ToastUtil.makeText(this, "请填写完成后提交", Toast.LENGTH_LONG)
                        .show()
                    return
                }
                // The comparison is exact, so "abc" and "abc " count as different.
                if (findViewById<EditText>(R.id.new_pass).text.toString() != findViewById<EditText>(
                        R.id.new_pass_again
                    ).text.toString()
                ) {
                    ToastUtil.makeText(this, "两次输入的密码不一致", Toast.LENGTH_LONG)
                        .show()
                    return
                }
                updatePass()
            }
        }
    }

    fun updatePass(){
        lifecycleScope.launch(Dispatchers.Main) {
            showDialog()
            val resource= withContext(Dispatchers.IO){
                // With no signed-in user the block yields null, so both network calls are skipped
                // and the null branch asks the user to sign in.
                val uid = App.user?.id ?: return@withContext null
                // The old password must sign the account in before the new one is sent.
                val check = repository.login(mmkv.decodeString("account") ?: "", findViewById<EditText>(R.id.old_pass).text.toString())
                // A failed sign-in returns its own Error, so the new password is never sent and
                // the sign-in error's message is shown.
                if (check is Result.Error) return@withContext check
                repository.updatePass(uid, findViewById<EditText>(R.id.new_pass).text.toString())
            }
            // The dialog is dismissed before the result is checked, so it closes on success, error
            // and null alike.
            dismissDialog()
            when (resource) {
                is Result.Success -> {
                    ToastUtil.makeText(this@UpdatePassActivity, "修改成功", Toast.LENGTH_LONG).show()
                    // The screen closes only on success. On error the fields stay filled so the
                    // user can try again.
                    finish()
                }
                is Result.Error -> {
                    ToastUtil.makeText(this@UpdatePassActivity, resource.exception.message, Toast.LENGTH_LONG).show()
                }
                null -> ToastUtil.makeText(this@UpdatePassActivity, "请先登录", Toast.LENGTH_LONG).show()
            }
        }
    }
}
