/*
 * Shows a dialog's text choices, one TextView row per entry in items, bound by position. A
 * LayoutInflater is obtained from ctx each time a holder is created.
 */
package com.gy.jidian.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gy.jidian.R

class DialogItemAdapter(var items: List<CharSequence>, var ctx: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(ctx)
        val itemView = inflater.inflate(R.layout.item_dialog, parent, false)
        return viewHolder(
            itemView
        )
    }

    fun updateListItems() {
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is viewHolder){
            holder.item.text = items[position]
        }
    }

    /**
     * This holder extends RecyclerView.ViewHolder directly rather than BaseViewHolder, so
     * AutoUtils.auto is not applied to its rows.
     */
    class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var item = itemView.findViewById<TextView>(R.id.item_value)
    }
}
