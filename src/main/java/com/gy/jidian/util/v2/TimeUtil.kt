/*
 * Parses a date string with a SimpleDateFormat pattern into epoch milliseconds and logs both the
 * input and the result.
 */
package com.gy.jidian.util.v2

import com.gy.jidian.util.LogUtil
import java.text.ParseException
import java.text.SimpleDateFormat

object TimeUtil {
    fun getLongTime(time: String, format: String): Long {
        LogUtil.e("getLongTime", "$time，，，$format")
        val sdf = SimpleDateFormat(format)
        val createTime =
            try {
                sdf.parse(time)!!.time
            } catch (e: ParseException) {
                e.printStackTrace()
                0L
            }
        LogUtil.e("getLongTime：", "$createTime")
        return createTime
    }
}
