/*
 * An AppCompatTextView subclass with no behaviour of its own; it can be built only through the
 * context, attribute and style constructor.
 */
package com.gy.jidian.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class AutoSplitTextView : AppCompatTextView {
    constructor(mContext: Context, attr: AttributeSet, defStyle: Int) : super(mContext, attr, defStyle)
}
