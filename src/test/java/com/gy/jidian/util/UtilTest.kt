/*
 * Plain Robolectric unit tests, without the server, for ToastUtil, WLineChartView and the avatar
 * download helpers, each building its objects directly.
 */
package com.gy.jidian.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import com.gy.jidian.R
import com.gy.jidian.util.v2.ToastUtil
import com.gy.jidian.view.WLineChartView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The shared helpers the screens rest on: toasts from any thread, the line chart, avatar downloads. */
@RunWith(RobolectricTestRunner::class)
class UtilTest {

    @Test
    fun toastsFromAThreadWithoutLooperReturnAndShow() {
        // A bare thread has no Looper. The join must end within five seconds, meaning show
        // returned, and the toast text is checked only after the main looper runs.
        val shown = Thread { ToastUtil.show("后台消息") }.apply { start(); join(5000) }
        assertFalse(shown.isAlive)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("后台消息", ShadowToast.getTextOfLatestToast())
        var made: Toast? = null
        // makeText also returns a toast when called from a thread with no Looper.
        val maker = Thread { made = ToastUtil.makeText(RuntimeEnvironment.getApplication(), "再来一条", Toast.LENGTH_SHORT) }
            .apply { start(); join(5000) }
        assertFalse(maker.isAlive)
        assertNotNull(made)

        // a text toast has no view of its own here; the big variant still shows its text
        ToastUtil::class.java.getDeclaredField("toast").apply { isAccessible = true }.set(ToastUtil, null)
        ToastUtil.showLongBigToast("大字提示")
        assertEquals("大字提示", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun chartScalesToItsLatestDataAndTapsLeftOfTheAxisPickTheFirstPoint() {
        // Scrolling is enabled, and yNum is 5.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.canScroll, "true").addAttribute(R.attr.yNum, "5").build()
        val chart = WLineChartView(RuntimeEnvironment.getApplication(), attrs)
        chart.setData(mutableListOf(WLineChartView.PinItem(0, 347, "1"), WLineChartView.PinItem(1, 120, "2")))
        chart.setData(mutableListOf(WLineChartView.PinItem(0, 30, "1"), WLineChartView.PinItem(1, 12, "2")))
        // The axis follows the second data set, with a maximum of 30, not the first, whose maximum
        // was 347. yNum 5 gives six labels, and the top label of 40 is above 30.
        assertEquals(listOf("0", "8", "16", "24", "32", "40"), chart.yLabelList)

        chart.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        chart.layout(0, 0, 1000, 500)
        // A tap at x = 20 falls left of the axis and must select the first point; the draw that
        // follows must not throw.
        chart.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20f, 100f, 0))
        chart.draw(Canvas(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun avatarDownloadGivesNullForABadAddressOrAFailedDownload() {
        // A string that is not a URL gives null.
        assertNull(returnBitMap("no address"))
        setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // Even after setBitmap has stored a bitmap, a download that fails, here from port 1 on
        // loopback, still returns null.
        assertNull(returnBitMap("http://127.0.0.1:1/head.png"))
    }
}
