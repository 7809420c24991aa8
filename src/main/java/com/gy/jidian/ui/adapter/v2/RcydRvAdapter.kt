/*
 * Same six-type toggle list as RcydEditRvAdapter, but it reports to FamilyAddActivity and has no
 * method to preselect entries, so the init block leaves every type unselected. Each tap flips the
 * entry's flag, restyles the row at once, and passes the values of every selected entry, in list
 * order, to setBehaviorType. ctx must be a FamilyAddActivity, because the handler casts it.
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
import com.gy.jidian.ui.activity.v2.FamilyAddActivity
import com.gy.jidian.ui.adapter.BaseViewHolder

class RcydRvAdapter(
    var ctx: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The state lives in the Type objects, not the views, so rebinding a recycled row restores the
     * right look. Positions 0 to 5 hold values 1 to 6.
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater!!.inflate(R.layout.item_rcyd, parent, false)
        return YdHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is YdHolder) {
            // The label and the selected colour and background are set on bind, and toggled in
            // the click handler.
            holder.tvType.text = list[position].label
            holder.tvType.setTextColor(if (list[position].isSelected) Color.rgb(77, 142, 255) else Color.rgb(0, 0, 0))
            holder.itemView.setBackgroundResource(if (list[position].isSelected) R.drawable.bg_rcyd_se else R.drawable.bg_rcyd_us)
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
                // The local list shadows the field, so this.list in the loop refers to the types.
                // With values 2 and 4 selected, the activity gets [2, 4].
                val list = mutableListOf<Int>()
                list.clear()
                for (type in this.list) {
                    if (type.isSelected) list.add(type.value)
                }

                (ctx as FamilyAddActivity).setBehaviorType(list)
            }
        }

    }

    class YdHolder(itemView: View) : BaseViewHolder(itemView) {
        var tvType = itemView.findViewById<TextView>(R.id.yd_type)
    }

    /**
     * Label is shown, value is reported, and isSelected is flipped in place by the click handler.
     */
    data class Type(
        var label: String,
        var value: Int,
        var isSelected: Boolean
    )
}
