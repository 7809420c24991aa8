/*
 * Callback with separate success() and error() paths for a permission request's outcome.
 */
package com.gy.jidian.pm

interface PermissionCallback {
    fun success()

    fun error()
}
