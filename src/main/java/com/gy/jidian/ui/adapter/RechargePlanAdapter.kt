/*
 * Shows recharge plans in a RecyclerView: each list entry yields one row inflated from item_plan,
 * filled with a fixed plan name, price and struck-through original price.
 */
package com.gy.jidian.ui.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.gy.jidian.R
import com.gy.jidian.http.bean.Stay

class RechargePlanAdapter(var ctx: FragmentActivity?, var list: List<Stay>) : RecyclerView.Adapter<RechargePlanAdapter.PlanHolder>() {
    /**
     * Built from ctx when the adapter is created; creating rows later dereferences it with !!, so
     * it must stay set.
     */
    var inflater: LayoutInflater?=LayoutInflater.from(ctx)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanHolder {
        val v = inflater!!.inflate(R.layout.item_plan,parent, false)
        return PlanHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: PlanHolder, position: Int) {
        holder.name.text="连续包月"
        holder.buyPrice.text="20"
        holder.oriPrice.text="￥30"
        // OR-ing adds strike-through while keeping the view's other paint flags; repeating it on a
        // recycled row changes nothing.
        holder.oriPrice.paintFlags = holder.oriPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    class PlanHolder(itemView: View?):BaseViewHolder(itemView!!){
        var name = itemView!!.findViewById<TextView>(R.id.navi_head_image)
        var buyPrice=itemView!!.findViewById<TextView>(R.id.buy_price)
        var oriPrice=itemView!!.findViewById<TextView>(R.id.original_price)
    }

}
