/*
 * Shows a UserWearerGuard list as rows of name, address, range in metres and an enable switch, all
 * held in AddrHolder. Tapping the switch passes the row position, the guard id as text and the
 * inverted flag to updateGuardUse on the hosting WearerDetailActivity. That activity must be the
 * ctx passed in. Binding also hides the divider under the last row.
 */
package com.gy.jidian.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gy.jidian.R
import com.gy.jidian.bean.UserWearerGuard
import com.gy.jidian.engine.GlideEngine
import com.gy.jidian.ui.activity.v2.WearerDetailActivity

@SuppressLint("SetTextI18n")
/**
 * 个人信息-地址（电子围栏）
 */
class PersionInfoAddrAdapter(var ctx: Context, var list: List<UserWearerGuard>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built from ctx when the adapter is created; onCreateViewHolder inflates the same layout for
     * every view type.
     */
    var inflater: LayoutInflater? = LayoutInflater.from(ctx)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater!!.inflate(R.layout.item_person_info_addr_adapter, parent, false)
        return AddrHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < list.size) {
            PersionInfoAddrAdapter.VIEW_TYPE_PERSION
        } else {
            PersionInfoAddrAdapter.VIEW_TYPE_ADD_ADDR
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddrHolder) {
            holder.tvName.text = list[position].guardName
            holder.tvAddr.text = list[position].address
            // The range is concatenated between the fixed prefix and suffix, so 500 appears
            // between them as 500, and a null value would print as "null".
            holder.tvRange.text = "范围" + list[position].guardRangen + "米"
            // isEnable equal to 1 counts as on; any other value shows the off switch and the
            // alternate arrow image.
            holder.ivIsGuard.setBackgroundResource(if ( list[position].isEnable == 1) R.mipmap.open else R.mipmap.close)
            GlideEngine.loadImage(holder.iv1, if ( list[position].isEnable == 1) R.mipmap.up else R.mipmap.up2)

            holder.ivIsGuard.setOnClickListener {
                // The requested flag is the opposite of the current one: 1 sends 0, and anything
                // else sends 1. The cast throws ClassCastException on tap if ctx is any other kind
                // of Context.
                if ( list[position].isEnable == 1)
                    (ctx as WearerDetailActivity).updateGuardUse(position, list[position].id.toString(), 0)
                else
                    (ctx as WearerDetailActivity).updateGuardUse(position, list[position].id.toString(), 1)
            }
            // Both branches hide the divider on the last position; with a single row, that row is
            // also the last one.
            if (itemCount == 1) {
                holder.line.visibility = View.GONE
            } else {
                if (position == itemCount - 1) {
                    holder.line.visibility = View.GONE
                } else {
                    holder.line.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Each holder finds its views once, through property initializers, when it is created.
     */
    class AddrHolder(itemView: View) : BaseViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.addr_name)
        var tvAddr: TextView = itemView.findViewById(R.id.addr_loc)
        var tvRange: TextView = itemView.findViewById(R.id.addr_range)
        var ivIsGuard: ImageView = itemView.findViewById(R.id.is_groud)
        var iv1: ImageView = itemView.findViewById(R.id.iv1)
        var line: TextView = itemView.findViewById(R.id.list_line)
    }

    companion object {
        private const val VIEW_TYPE_PERSION = 0
        private const val VIEW_TYPE_ADD_ADDR = 1
    }

}
