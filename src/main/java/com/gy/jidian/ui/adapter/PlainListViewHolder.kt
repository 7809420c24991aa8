/*
 * Holds one plain list row: its first child serves as the title, and tapping the row reports the
 * row's adapter position to the owning adapter.
 */
package com.gy.jidian.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

internal class PlainListViewHolder(itemView: View, private val adapter: PlainListDialogAdapter) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
  val titleView: TextView

  init {
    itemView.setOnClickListener(this)
    titleView = (itemView as ViewGroup).getChildAt(0) as TextView
  }

  override fun onClick(view: View) {
    adapter.itemClicked(adapterPosition)
  }
}
