/*
 * Lists families in a RecyclerView and adds one footer row for adding a family. getItemCount
 * reports one more than the list size, and getItemViewType splits positions into rows and the
 * footer. onCreateViewHolder inflates the matching layout and holder for each type.
 * onBindViewHolder then picks its work by holder class. Rows open FamilyManagerActivity with the
 * family's id and name, and the footer opens FamilyAddActivity.
 */
package com.gy.jidian.ui.adapter.v2

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gy.jidian.R
import com.gy.jidian.bean.v2.FamilyBean
import com.gy.jidian.engine.GlideEngine
import com.gy.jidian.ui.activity.v2.FamilyAddActivity
import com.gy.jidian.ui.activity.v2.FamilyManagerActivity
import com.gy.jidian.ui.adapter.BaseViewHolder

class FamilyListAdapter(var ctx: Context, var list: List<FamilyBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Built once from ctx when the adapter is created; the !! in onCreateViewHolder depends on it
     * still being non-null.
     */
    var inflater: LayoutInflater? = LayoutInflater.from(ctx)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        // Type 0 is a family row; any other type becomes the footer.
        if (viewType == 0) {
            var view: View = inflater!!.inflate(R.layout.item_home, parent, false)
            holder = HomeHolder(view)
        } else {
            var view: View = inflater!!.inflate(R.layout.footer_device_add, parent, false)
            holder = FooterHolder(view)
        }
        return holder
    }

    // One extra row at the end for the "add" footer
    override fun getItemViewType(position: Int): Int {
        // With 2 families, positions 0 and 1 are rows of type 0, and position 2 is the footer of
        // type 1.
        return if (position < list.size) 0 else 1
    }

    override fun getItemCount(): Int {
        // An empty list still gives a count of 1, so only the footer is shown.
        return list.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HomeHolder) {
            holder.tvName.setText(list[position].familyName)
            // A null time is set to an empty string so a reused view does not keep a time from an
            // earlier row.
            var time: String? = list[position].updateDataTime
            if (time != null) {
                holder.tvTime.setText(time)
            } else {
                holder.tvTime.setText("")
            }
            // Detail and status views are hidden in this list, and tvStatus is never filled.
            holder.tvDetail.visibility = View.GONE
            holder.ivStatus.visibility = View.GONE
            // A null or empty address shows the fixed unknown-location text.
            holder.tvAddr.setText(
                if (list[position].address == null || list[position].address!!
                        .isEmpty()
                ) "定位信息未知" else list[position].address
            )
            // The default head is loaded first and replaced only when avatar is non-null, so a
            // reused holder never keeps an earlier row's photo.
            GlideEngine.createGlideEngine()!!.loadHead(
                holder.ivHead,
                R.mipmap.old_people_head
            )
            if (list[position].avatar != null) GlideEngine.createGlideEngine()!!.loadHead(holder.ivHead, list[position].avatar)
            // The listener reads list[position] when clicked, using the position captured at bind
            // time.
            holder.itemView.setOnClickListener {
                val intent = Intent(ctx, FamilyManagerActivity().javaClass)
                intent.putExtra("familyId", list[position].id)
                intent.putExtra("familyName", list[position].familyName)
                ctx.startActivity(intent)
            }
        } else if (holder is FooterHolder) {
            holder.rlAdd.setOnClickListener {
                val intent = Intent(ctx, FamilyAddActivity().javaClass)
                ctx.startActivity(intent)
            }
        }
    }

    /**
     * Looks up the item_home views once per inflated view, so binding does not repeat
     * findViewById.
     */
    class HomeHolder(itemView: View) : BaseViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.home_name)
        var ivStatus: ImageView = itemView.findViewById(R.id.home_state)
        var tvStatus: TextView = itemView.findViewById(R.id.home_state_text)
        var tvTime: TextView = itemView.findViewById(R.id.home_time)
        var tvAddr: TextView = itemView.findViewById(R.id.home_addr)
        var ivHead: ImageView = itemView.findViewById(R.id.item_header)
        var tvDetail: TextView = itemView.findViewById(R.id.home_detail)
    }

    class FooterHolder(itemView: View) : BaseViewHolder(itemView) {
        var rlAdd: RelativeLayout = itemView.findViewById(R.id.btn_add)

    }

}
