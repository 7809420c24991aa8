package com.gy.jidian.ui.adapter

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Private to this file, so only code here can read this key.
 */
private const val KEY_ACTIVATED_INDEX = "activated_index"

/**
 * A plain list of texts for a dialog: a tap on a row reports its index and text to selection.
 */
internal class PlainListDialogAdapter(
    private val items: List<CharSequence>,
    private val selection: (index: Int, text: CharSequence) -> Unit
) : RecyclerView.Adapter<PlainListViewHolder>() {
    fun itemClicked(index: Int) = selection(index, items[index])

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PlainListViewHolder(LinearLayout(parent.context).apply { addView(TextView(parent.context)) }, this)

    override fun onBindViewHolder(holder: PlainListViewHolder, position: Int) {
        holder.titleView.text = items[position]
    }
}
