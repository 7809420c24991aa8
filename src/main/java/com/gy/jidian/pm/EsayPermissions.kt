/*
 * Built by with(activity), filled by permission() and run by request(): permissions already held
 * are reported at once, the missing ones go to a one-off result launcher, and its reply is split
 * into granted and denied lists, each reported when non-empty.
 */
package com.gy.jidian.pm

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for runtime permissions through Android's own request and reports the outcome.
 */
class EsayPermissions private constructor(private val activity: Activity) {
    /**
     * Accumulates over every permission() call; duplicates are kept.
     */
    private val permissions = ArrayList<String>()

    fun permission(permissions: List<String>) = apply { this.permissions.addAll(permissions) }

    fun request(callback: OnPermission) {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) return callback.hasPermission(permissions, true)
        // lateinit so the result lambda can unregister the very launcher it belongs to.
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        // The activity must be a ComponentActivity; the nanoTime key gives each request its own
        // registration.
        launcher = (activity as ComponentActivity).activityResultRegistry.register(
            "EsayPermissions" + System.nanoTime(), ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            // Permissions held before the request count as granted: with [A, B, C], A held and
            // result {B=true, C=false}, granted is [A, B] and denied [C], so both callbacks run.
            val granted = permissions.filter { it !in missing || result[it] == true }
            val denied = permissions - granted
            if (granted.isNotEmpty()) callback.hasPermission(granted, denied.isEmpty())
            if (denied.isNotEmpty()) callback.noPermission(denied,
                denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) })
        }
        launcher.launch(missing.toTypedArray())
    }

    companion object {
        fun with(activity: Activity) = EsayPermissions(activity)

        /** Opens the app's page in the system settings, where permissions can be granted. */
        fun gotoPermissionSettings(activity: Activity) {
            activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
        }
    }
}
