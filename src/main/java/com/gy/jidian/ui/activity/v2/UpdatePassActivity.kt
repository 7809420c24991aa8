/*
 * Lets a user set a new password for the account whose id arrives in the launching intent.
 * initData stores that id, and the title bar's confirm button runs three checks on the two
 * password fields. Only when all three pass does updatePass send the request off the main thread
 * and show the outcome.
 */
package com.gy.jidian.ui.activity.v2

import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.UserRepository
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.util.checkPass
import com.gy.jidian.util.v2.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 修改密码
 */
class UpdatePassActivity : BaseActivity(){
    var repository = UserRepository()
    var userId = ""
    override fun initView() {
        findViewById<TextView>(R.id.title_text).text = resources.getString(R.string.reset_password)
        findViewById<RelativeLayout>(R.id.title_back).setOnClickListener(this)
        findViewById<TextView>(R.id.title_other_text).text = resources.getString(R.string.confirm)
        findViewById<RelativeLayout>(R.id.title_other).setVisibility(View.VISIBLE)
        findViewById<RelativeLayout>(R.id.title_other).setOnClickListener(this)
    }

    override fun initData() {
        // Calling toString on the nullable extra turns a missing value into the text "null".
        userId = intent.getStringExtra("userId").toString()
    }

    override fun onListener() {

    }

    override fun myOnClick(v: View?) {
        when(v!!.id){
            R.id.title_back->{
                finish()
            }
            R.id.title_other->{
                // Whitespace-only input counts as empty because the text is trimmed first.
                if (findViewById<EditText>(R.id.new_pass).text.trim().isEmpty()){
                    ToastUtil.makeText(this,resources.getString(R.string.password_is_null),Toast.LENGTH_LONG).show()
                    return
                }
                // Both fields are trimmed before comparing, so "abc1 " and "abc1" match.
                if (findViewById<EditText>(R.id.new_pass).text.toString().trim() != findViewById<EditText>(R.id.new_pass_again).text.toString().trim()){
                    ToastUtil.makeText(this,resources.getString(R.string.password_inconsistent),Toast.LENGTH_LONG).show()
                    return
                }
                // The format is judged by checkPass on the trimmed value.
                if (!checkPass(findViewById<EditText>(R.id.new_pass).text.toString().trim())){
                    ToastUtil.makeText(this,resources.getString(R.string.password_format_errow),Toast.LENGTH_LONG).show()
                    return
                }
                updatePass()
            }

        }

    }

    override fun getLayoutId(): Int {
       return R.layout.activity_v2_setting_rest_password
    }


    fun updatePass() {
        // Runs on Main so the dialog and toasts touch views on the UI thread, and lifecycleScope
        // cancels the job if the screen is destroyed.
        lifecycleScope.launch(Dispatchers.Main){
            showDialog()
            var result = withContext(Dispatchers.IO){
                // Sends the trimmed text, the same value the checks above compared.
                repository.updatePass(userId,newPass =findViewById<EditText>(R.id.new_pass).text.toString().trim())
            }
            // The dialog is dismissed before branching so it closes on both success and error.
            dismissDialog()
            when (result) {
                is Result.Success -> {
                    ToastUtil.makeText(this@UpdatePassActivity,
                        resources.getString(R.string.update_success),
                        Toast.LENGTH_LONG).show()
                    // The screen closes only on success; on error it stays open with the fields
                    // intact for another try.
                    finish()
                }
                is Result.Error -> {
                    ToastUtil.makeText(this@UpdatePassActivity,
                        result.exception.message,
                        Toast.LENGTH_LONG).show()
                }
            }
        }

    }
}
