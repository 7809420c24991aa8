/*
 * Lists stays with their times, name and location. Each row is inflated from item_stay, and
 * binding fills the times through Utils, computing a duration only when the stay has a nonzero end
 * time.
 */
package com.gy.jidian.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.gy.jidian.R
import com.gy.jidian.http.bean.Stay
import com.gy.jidian.util.Utils

/**
 *
 * 包含停留时间适配器
 */
class StayAdapter(var ctx: FragmentActivity?,var list: List<Stay>):RecyclerView.Adapter<StayAdapter.StayHolder>() {
    var inflater:LayoutInflater?=null
    init {
        inflater=LayoutInflater.from(ctx)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StayAdapter.StayHolder {
        var v=inflater!!.inflate(R.layout.item_stay,parent,false)
        return StayHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: StayAdapter.StayHolder, position: Int) {
                // The etime view receives the stay's startTime, and stime below receives endTime.
                holder.etime.text=Utils.getHMTime(list.get(position).startTime)
        // Null and 0L are both treated as no end time, so the duration needs both endpoints to be
        // real.
        if(list.get(position).endTime!=null&&
            list.get(position).endTime!=0L) {
            holder.stime.text=Utils.getHMTime(list.get(position).endTime!!)
            // Element 0 of the result goes to the duration view and element 1 to its unit view, so
            // the list must hold at least two items.
            val durationType=Utils.getDurationType(list.get(position).startTime,list.get(position).endTime!!)
            holder.timelong.text=durationType.get(0)
            // Bold is set only here; the else branch leaves the text empty, so the flag has no
            // visible effect on a recycled row there.
            holder.timelong.paint.setFakeBoldText(true)
            holder.timelongunit.text=durationType.get(1)
        }
        else{
            // An end time of 0 or none marks a stay still in progress, so the end shows as now
            // with no duration.
            holder.stime.text="现在"
            holder.timelong.text=""
            holder.timelongunit.text=""
        }

        holder.name.text=list.get(position).name
        holder.addr.text=list.get(position).location
    }
    class StayHolder(itemView: View?):BaseViewHolder(itemView!!){
        //开始时间
        var stime = itemView!!.findViewById<TextView>(R.id.item_stay_stime)
        //结束时间
        var etime = itemView!!.findViewById<TextView>(R.id.item_stay_etime)
        //名称
        var name = itemView!!.findViewById<TextView>(R.id.item_stay_name)
        // 地址
        var addr = itemView!!.findViewById<TextView>(R.id.item_stay_addr)
        //停留时间
        var timelong = itemView!!.findViewById<TextView>(R.id.item_stay_timelong_time)
        var timelongunit = itemView!!.findViewById<TextView>(R.id.item_stay_timelong_time_unit)
    }
}
