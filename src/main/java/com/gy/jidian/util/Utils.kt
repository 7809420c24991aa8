package com.gy.jidian.util

import android.content.Context
import android.os.SystemClock
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.gy.jidian.util.v2.TimeUtil
import java.text.SimpleDateFormat
import java.util.Date

object Utils {
    private const val FAST_CLICK_MS = 500L
    private var lastClick = -FAST_CLICK_MS

    /** True for a click within FAST_CLICK_MS of the last one that counted. */
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < FAST_CLICK_MS) return true
        lastClick = now
        return false
    }

    /** True when context is the screen named className and it is resumed. */
    fun isForeground(context: Context, className: String) =
        context is LifecycleOwner && context.javaClass.name == className &&
                context.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    fun isNotificationEnable(context: Context) = NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun getDate(time: Long): String = SimpleDateFormat("yyyy-MM-dd").format(Date(time))

    /** "yyyy-MM-dd HH:mm:ss" to milliseconds. */
    fun getTimeFromFmt(time: String) = TimeUtil.getLongTime(time, "yyyy-MM-dd HH:mm:ss")

    fun getTime(time: Long): String = SimpleDateFormat("HH:mm").format(Date(time))

    fun getHMTime(time: Long) = getTime(time)

    /** The time from start to end, as "2小时5分钟" or "5分钟". */
    fun getDuration(end: Long, start: Long): String {
        val minutes = (end - start) / 60000
        return if (minutes >= 60) "${minutes / 60}小时${minutes % 60}分钟" else "${minutes}分钟"
    }

    /** The time from start to end as value and unit: ["5", "分钟"], or ["2.1", "小时"] from an hour on. */
    fun getDurationType(start: Long, end: Long): Array<String> {
        val minutes = (end - start) / 60000
        return if (minutes >= 60) arrayOf(String.format("%.1f", minutes / 60.0), "小时") else arrayOf("$minutes", "分钟")
    }
}
