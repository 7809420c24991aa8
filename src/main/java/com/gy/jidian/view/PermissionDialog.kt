/*
 * Asks for runtime permissions in two steps. openPermissionDialog calls the callback at once if
 * every permission is already granted. Otherwise it shows an explanatory dialog, and the dialog's
 * confirm button hands the list to getP, which requests the permissions through XXPermissions.
 * callback.success runs only when all of them end up granted. A partial grant or a permanent
 * refusal only shows a toast, and a permanent refusal also opens the app's permission settings
 * page; an ordinary denial does nothing.
 */
package com.gy.jidian.view

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.gy.jidian.R
import com.gy.jidian.pm.PermissionCallback
import com.gy.jidian.util.v2.ToastUtil
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

object PermissionDialog {
    /**
     *
     * @param permissions List<String> 多个权限请求
     * @param showContent 显示的提示内容
     * @param context Context 显示提示
     * @param callback PermissionCallback 权限请求成功的事件
     */
    fun openPermissionDialog(
        permissions: List<String>,
        showContent: String,
        context: Context,
        callback: PermissionCallback
    ) {
        Log.e("permissions", permissions.toString())
        // When everything is granted, the dialog is skipped entirely.
        if (getAllPermissionsIsGranted(permissions, context)) {
            callback.success()
            return
        }
        val dialog = MaterialDialog(context)
        dialog.show {
            title(text = "获取权限")
            message(text = showContent)
            cornerRadius(res = R.dimen.corner)
            positiveButton(text = context.resources.getString(R.string.yes)) {
                getP(context, permissions, callback)
            }
            // Cancelling only closes the dialog; the callback is never called.
            negativeButton(text = context.resources.getString(R.string.cancel)) { dialog.dismiss() }
        }
    }

    /**
     * 判断是否获取全部权限
     *
     * @param permissions List<String> 多个权限
     * @param context Context
     * @return Boolean
     */
    fun getAllPermissionsIsGranted(permissions: List<String>, context: Context): Boolean {
        // An empty list finds nothing ungranted and returns true, so the caller succeeds without
        // showing a dialog.
        for (s in permissions) {
            val granted = ContextCompat.checkSelfPermission(context, s) == PackageManager.PERMISSION_GRANTED
            if (!granted) {
                return false
            }
        }
        return true
    }

    /**
     * 权限请求
     *
     * @param context Context
     * @param permissions List<String>
     * @param callback PermissionCallback
     */
    fun getP(
        context: Context,
        permissions: List<String>,
        callback: PermissionCallback
    ) {

        val xx = XXPermissions.with(context)
        // Every permission is added to the same builder, so they are all requested together in one
        // request.
        for (s in permissions) {
            xx.permission(s)
        }

        xx.request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                // For example, if two permissions are requested and only one is granted,
                // allGranted is false, so a toast is shown and success is not called.
                if (!allGranted) {
                    ToastUtil.show("获取部分权限成功，但部分权限未正常授予")
                    return
                }
                callback.success()
            }

            override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                // A denial without doNotAskAgain is ignored; the user can start the request again
                // through openPermissionDialog.
                if (doNotAskAgain) {
                    ToastUtil.show("被永久拒绝授权，请手动授予权限")
                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                    XXPermissions.startPermissionActivity(context, permissions)
                }
            }
        })
    }
}
