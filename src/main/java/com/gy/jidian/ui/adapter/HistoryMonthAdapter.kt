/*
 * Shows month labels with exactly one selected at a time. selPos holds the selected index. The
 * selected row gets the primary colour and a visible underline, and the other rows get #333333
 * text with the underline hidden. A click moves selPos, redraws every row and reports the position
 * to the listener.
 */
package com.gy.jidian.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gy.jidian.R

class HistoryMonthAdapter(ctx: Context, list: ArrayList<String>,
                          listener: RecycleItemListener) : RecyclerView.Adapter<HistoryMonthAdapter.HisHolder>() {

    var ctx: Context? = ctx
    var list: ArrayList<String>? = list
    var listener: RecycleItemListener? = listener
    /**
     * Starts at 0, so the first month is selected at first. If the list is empty, nothing is
     * highlighted.
     */
    var selPos = 0
    var inflater: LayoutInflater? = LayoutInflater.from(ctx)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HisHolder {
        val view = inflater!!.inflate(R.layout.item_month, parent, false)
        return HisHolder(view)
    }

    override fun getItemCount(): Int = list!!.size

    override fun onBindViewHolder(holder: HisHolder, position: Int) {
        holder.month.text = list!![position]
        if (position == selPos){
            holder.month.setTextColor(ctx!!.resources.getColor(R.color.colorPrimary, null))
            holder.line.visibility = View.VISIBLE
        }else{
            holder.month.setTextColor(Color.parseColor("#333333"))
            // INVISIBLE rather than GONE keeps the underline's space, so selected and unselected
            // rows keep the same height.
            holder.line.visibility = View.INVISIBLE
        }
        holder.month.setOnClickListener {
            // position is the index captured when this row was bound. notifyDataSetChanged rebinds
            // every row, which clears the highlight from the row that was selected before. selPos
            // is updated before the listener is called, so the listener sees the new selection.
            selPos = position
            notifyDataSetChanged()
            listener!!.itemOnClick(R.id.item_month, position)
        }
    }

    class HisHolder(itemView: View) : BaseViewHolder(itemView) {
        var month = itemView.findViewById<TextView>(R.id.item_month)
        var line = itemView.findViewById<TextView>(R.id.item_month_line)
    }

}
