/*
 * Requests the runtime permissions listed in the activity class's QueryPermission annotation. Each
 * overload checks every listed permission with ContextCompat, collects the ones not yet granted
 * and passes them to EsayPermissions. An activity class without the annotation triggers no
 * request.
 */
package com.gy.jidian.util

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.gy.jidian.pm.EsayPermissions
import com.gy.jidian.pm.OnPermission
import com.gy.jidian.pm.QueryPermission

fun initPromissions(targetAC: Activity) {

    val annotation = targetAC.javaClass.getAnnotation(QueryPermission::class.java)

    annotation?.let { prem ->

        val deniedList = ArrayList<String>()

        prem.permission.forEach {

            if (ContextCompat.checkSelfPermission(
                    targetAC,
                    it
                ) != PackageManager.PERMISSION_GRANTED
            ) deniedList.add(it)
        }

        // This overload requests even when the denied list is empty, while the overload below
        // skips that case.
        requestPermission(deniedList, targetAC, null)

    }
}

fun initPromissions(targetAC: Activity, permissListener: PermissListener) {

    val annotation = targetAC.javaClass.getAnnotation(QueryPermission::class.java)

    annotation?.let { prem ->

        val deniedList = ArrayList<String>()

        var count: Int = 0

        prem.permission.forEach {

            if (ContextCompat.checkSelfPermission(
                    targetAC,
                    it
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                deniedList.add(it)
                count += 1
            }


        }
        // count always equals deniedList.size, so nothing is requested when every permission is
        // already granted.
        if (count != 0) {
            requestPermission(deniedList, targetAC, permissListener)
        }


    }
}


/**
 * Builds one EsayPermissions request for the whole list. Results reach only the anonymous
 * OnPermission object, where a permanent denial is the only result that leads to any action.
 */
private fun requestPermission(
    permissions: ArrayList<String>,
    activity: Activity,
    permissListener: PermissListener?
) {
    EsayPermissions.with(activity)
        // 链式调用新增的多个权限
        .permission(
            permissions
        )
        // 开始请求权限
        .request(object : OnPermission {

            override fun hasPermission(granted: List<String?>, isAll: Boolean) {
                // Granted permissions need no further handling here.
            }

            override fun noPermission(denied: List<String?>, quick: Boolean) {
                // 判断用户是否勾选了不再询问，取消弹出当前界面，跳转去申请界面
                if (quick) {
                    EsayPermissions.gotoPermissionSettings(activity)
                }
            }


        })
}
