package com.gy.jidian.util

import android.util.Log

/**
 * Error-level logging that only writes while debug is on.
 */
object LogUtil {
    private var debug = false

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    fun e(msg: String?) = e("jidian", msg)

    fun e(tag: String, msg: String?) {
        if (debug) Log.e(tag, msg.toString())
    }
}
