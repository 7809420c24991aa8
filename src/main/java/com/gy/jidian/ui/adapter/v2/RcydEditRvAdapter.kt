/*
 * Presents six selectable types as toggle items for WearerInfoActivity and reports the current
 * selection back to it. init fills the list, all unselected, and initList marks values already
 * chosen and redraws. Each tap flips one entry's isSelected, restyles that row at once without a
 * rebind, and sends the values of all selected entries, in list order, to setBehaviorType. The
 * list is the shared state: binding reads it and clicks write it. ctx must be a
 * WearerInfoActivity, because the click handler casts it.
 */
package com.gy.jidian.ui.adapter.v2

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gy.jidian.R
import com.gy.jidian.ui.activity.v2.WearerInfoActivity
import com.gy.jidian.ui.adapter.BaseViewHolder

class RcydEditRvAdapter(
    var ctx: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Positions 0 to 5 hold values 1 to 6; value is what gets reported, label is what is shown.
     */
    var list: MutableList<Type> = mutableListOf()
    var inflater: LayoutInflater? = null

    init {
        inflater = LayoutInflater.from(ctx)
        list.add(Type("跑步", 1, false))
        list.add(Type("登山", 2, false))
        list.add(Type("跳舞", 3, false))
        list.add(Type("爬楼梯", 4, false))
        list.add(Type("乒乓球", 5, false))
        list.add(Type("跳跃", 6, false))
    }

    /**
     * Only sets flags and never clears them, so an entry missing from selecteds keeps its current
     * state, and values that match no type are ignored. For example, [2, 5] selects the second and
     * fifth entries.
     */
    fun initList(selecteds: List<Int>) {
        for (selected in selecteds) {
            for (type in list) {
                if (type.value == selected) {
                    type.isSelected = true;
                }
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater!!.inflate(R.layout.item_rcyd, parent, false)
        return YdHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is YdHolder) {
            holder.tvType.text = list[position].label
            // Styling must be set in both branches, because a recycled row may still carry the
            // other state's background and colour.
            if (list[position].isSelected) {
                holder.itemView.setBackgroundResource(R.drawable.bg_rcyd_se)
                holder.tvType.setTextColor(Color.rgb(77, 142, 255))
            } else {
                holder.tvType.setTextColor(Color.rgb(0, 0, 0))
                holder.itemView.setBackgroundResource(R.drawable.bg_rcyd_us)
            }
            // Toggle the item and pass all selected values to the activity
            holder.itemView.setOnClickListener {
                if (list[position].isSelected) {
                    holder.tvType.setTextColor(Color.rgb(0, 0, 0))
                    holder.itemView.setBackgroundResource(R.drawable.bg_rcyd_us)
                    list[position].isSelected = false
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.bg_rcyd_se)
                    holder.tvType.setTextColor(Color.rgb(77, 142, 255))
                    list[position].isSelected = true
                }
                // The local list shadows the field, so the loop uses this.list to reach the types.
                // With values 1 and 3 selected the activity receives [1, 3]; after everything is
                // deselected it receives an empty list.
                val list = mutableListOf<Int>()
                list.clear()
                for (type in this.list) {
                    if (type.isSelected) list.add(type.value)
                }

                (ctx as WearerInfoActivity).setBehaviorType(list)
            }
        }

    }

    class YdHolder(itemView: View) : BaseViewHolder(itemView) {
        var tvType = itemView.findViewById<TextView>(R.id.yd_type)
    }

    data class Type(
        var label: String,
        var value: Int,
        var isSelected: Boolean
    )
}
