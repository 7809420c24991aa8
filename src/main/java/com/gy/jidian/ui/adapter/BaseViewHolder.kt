/*
 * Base holder whose constructor runs AutoUtils.auto on every item view.
 */
package com.gy.jidian.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gy.jidian.util.AutoUtils

open class BaseViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    init {
        AutoUtils.auto(itemView)
    }
}
