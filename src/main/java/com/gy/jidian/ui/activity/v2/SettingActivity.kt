/*
 * Settings screen that sends every clickable row to myOnClick, after initView registers the
 * activity as their listener. initData shows the size of the cache folder, and onResume refreshes
 * the notification label whenever the screen returns. Logging out and deleting the account both
 * blank the same four MMKV keys and restart at LoginActivity in a new, cleared task. Deletion
 * first asks the server through UserRepository inside lifecycleScope, and it clears local state
 * only on Result.Success.
 */
package com.gy.jidian.ui.activity.v2

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.http.Result
import com.gy.jidian.http.repository.UserRepository
import com.gy.jidian.ui.activity.BaseActivity
import com.gy.jidian.util.v2.FileCacheUtils
import com.gy.jidian.util.v2.ToastUtil
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.activity_v2_setting.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingActivity : BaseActivity() {
    var repository = UserRepository()

    override fun myOnClick(v: View?) {
        when (v!!.id) {
            R.id.title_back -> finish()
            R.id.clear_cache -> {
                showDialog()
                // Clearing runs on the main thread between the progress dialog calls, and the
                // label is set to 0K directly rather than measured again with getCache.
                FileCacheUtils.cleanInternalCache(this@SettingActivity)//清除磁盘
                clear_cache.text = "0K"
                dismissDialog()
            }
            R.id.login_out -> {
                logoutDialog()
            }
            R.id.delete_account -> {
                deleteDialog()
            }
            R.id.is_notify -> {
                // Opens the system details page for this app, where notifications can be switched.
                // The flags start it in its own task, drop it once it is left and keep it out of
                // recents, and onResume updates is_notify when the user returns.
                val intent = Intent()
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:$packageName")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                startActivity(intent)
            }
            R.id.update_pass -> {
                startActivity(Intent(this, VerPhoneActivity().javaClass))
            }
        }
    }


    override fun initView() {
        title_text.text = resources.getString(R.string.settings)
        // Each of these views reports to myOnClick, which picks the action by view id.
        title_back.setOnClickListener(this)
        login_out.setOnClickListener(this)
        is_notify.setOnClickListener(this)
        update_pass.setOnClickListener(this)
        clear_cache.setOnClickListener(this)
        delete_account.setOnClickListener(this)
    }

    override fun initData() {
        getCache()
    }

    override fun onListener() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_v2_setting
    }

    fun getCache() {
        // The same folder that clear_cache empties.
        if (cacheDir != null) {
            // getCacheSize returns text that goes straight into the label.
            val cacheSize = FileCacheUtils.getCacheSize(cacheDir)
            clear_cache.text = cacheSize
        }
    }

    /**
     * 删除账号
     */
    fun deleteDialog() {
        val dialog = MaterialDialog(this)
        dialog.title(text = "您确定要注销该账号吗")
        dialog.message(text = "注销后，您账号的数据将全部被删除，且无法恢复，您确定要注销账号吗？")
        dialog.cornerRadius(res = R.dimen.corner)
        dialog.positiveButton(text = "注销") {
            deleteAcc()
        }
        dialog.negativeButton(text = "取消") {

        }
        // Binding the dialog to this activity's lifecycle lets the library dismiss it when the
        // activity is destroyed.
        dialog.lifecycleOwner(this)
        dialog.show()
    }

    fun deleteAcc() {
        showDialog()
        lifecycleScope.launch(Dispatchers.Main) {
            // App.user must be set here, and its phone number identifies the account to delete.
            when (val infoRes = repository.deleteAcc(App.user!!.phone)) {
                is Result.Success -> {
                    dismissDialog()
                    ToastUtil.makeText(this@SettingActivity, "注销成功", Toast.LENGTH_LONG).show()
                    // These are the same four keys that logoutDialog clears, so both paths leave
                    // the app logged out.
                    val kv = MMKV.defaultMMKV()
                    kv.encode("account", "")
                    kv.encode("password", "")
                    kv.encode("isLogin", false)
                    kv.encode("mac", "")
                    startActivity(Intent(this@SettingActivity, LoginActivity().javaClass)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    // The cleared task removes every screen of the account, so Back cannot return
                    // to them after the account is gone.
                    finish()
                }
                else -> {
                    // Any non-success result is shown in its string form, and the screen stays
                    // open with the local login data untouched.
                    dismissDialog()
                    ToastUtil.makeText(
                        this@SettingActivity, infoRes.toString(), Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This check runs on every resume, so a change made in system settings shows as soon as
        // this screen is visible again.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            is_notify.text = resources.getString(R.string.opened)
        } else {
            is_notify.text = resources.getString(R.string.closed)
        }
    }

    fun logoutDialog() {
        val dialog = MaterialDialog(this)
        dialog.title(text = resources.getString(R.string.logout_account))
        dialog.cornerRadius(res = R.dimen.corner)
        dialog.positiveButton(text = resources.getString(R.string.logout)) {
            // Unlike deletion, logout makes no server call, and the local keys are cleared right
            // away.
            val kv = MMKV.defaultMMKV()
            kv.encode("account", "")
            kv.encode("password", "")
            kv.encode("isLogin", false)
            kv.encode("mac", "")
            startActivity(Intent(this, LoginActivity().javaClass)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
        dialog.negativeButton(text = resources.getString(R.string.cancel)) {

        }
        dialog.lifecycleOwner(this)
        dialog.show()
    }
}
