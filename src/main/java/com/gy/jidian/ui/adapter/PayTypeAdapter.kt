/*
 * Lists pay plans as one item_plan row per Stay in list, each held by a PlanHolder. The init block
 * sets the inflater during construction, before RecyclerView can call onCreateViewHolder. Binding
 * writes the plan name and prices to each row and strikes through the original price.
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

class PayTypeAdapter(var ctx: FragmentActivity?, var list: List<Stay>) : RecyclerView.Adapter<PayTypeAdapter.PlanHolder>() {
    var inflater: LayoutInflater? = null
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PlanHolder {
        val view = inflater!!.inflate(R.layout.item_plan, parent, false)
        return PlanHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(
        holder: PlanHolder,
        position: Int
    ) {
        // The text comes from literals, so every row shows the same values whatever its Stay
        // holds.
        holder.name.text = "连续包月"
        holder.buyPrice.text = "20"
        holder.oriPrice.text = "￥30"
        // OR keeps the existing paint flags and adds strike-through; because it is set on every
        // bind, recycled rows stay consistent.
        holder.oriPrice.paintFlags = holder.oriPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    class PlanHolder(itemView: View) : BaseViewHolder(itemView) {
        var name: TextView
        var buyPrice: TextView
        var oriPrice: TextView

        init {
            name = itemView.findViewById(R.id.rb_plan)
            buyPrice = itemView.findViewById(R.id.buy_price)
            oriPrice = itemView.findViewById(R.id.original_price)
        }

    }

    /**
     * Runs after the property initializer has left inflater null, so the !! in onCreateViewHolder
     * finds it set.
     */
    init {
        inflater = LayoutInflater.from(ctx)
    }
}
