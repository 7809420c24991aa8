package com.gy.jidian.util

import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.Collections
import java.util.WeakHashMap
import kotlin.math.roundToInt

/**
 * Screen adaptation: layouts are sized for the design given to setSize (728 x 1080 px drawn at 2x,
 * so 364 dp wide); auto scales a view tree's sizes, margins, paddings and text by the screen's
 * width over the design's width, once per view.
 */
object AutoUtils {
    private var scale = 1f
    private val scaled: MutableSet<View> = Collections.newSetFromMap(WeakHashMap())

    fun setSize(activity: Activity, hasStatusBar: Boolean, designWidth: Int, designHeight: Int) {
        val metrics = activity.resources.displayMetrics
        scale = metrics.widthPixels / (designWidth / 2f * metrics.density)
    }

    fun auto(activity: Activity) = auto(activity.findViewById<View>(android.R.id.content))

    fun auto(view: View?) {
        if (view == null || !scaled.add(view)) return
        fun s(px: Int) = (px * scale).roundToInt()
        view.layoutParams?.let { lp ->
            if (lp.width > 0) lp.width = s(lp.width)
            if (lp.height > 0) lp.height = s(lp.height)
            if (lp is ViewGroup.MarginLayoutParams) lp.setMargins(s(lp.leftMargin), s(lp.topMargin), s(lp.rightMargin), s(lp.bottomMargin))
        }
        view.setPadding(s(view.paddingLeft), s(view.paddingTop), s(view.paddingRight), s(view.paddingBottom))
        if (view is TextView) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.textSize * scale)
        if (view is ViewGroup) for (i in 0 until view.childCount) auto(view.getChildAt(i))
    }
}
