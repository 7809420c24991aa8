/*
 * Lists a wearer's guard addresses in a RecyclerView and adds an extra "add" row at the end while
 * there are fewer than three addresses. getItemCount and getItemViewType decide together whether
 * that extra row exists: positions below list.size are address rows (type 0), and the one extra
 * position is the footer (type 1). Both kinds of row launch an activity for result with request
 * code 1 by casting ctx to Activity, so the adapter must be built with an Activity. The init block
 * sets inflater before any holder is created.
 */
package com.gy.jidian.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gy.jidian.R
import com.gy.jidian.bean.UserWearerGuard
import com.gy.jidian.ui.activity.v2.GuardAddressAddActivity
import com.gy.jidian.ui.activity.v2.GuardAddressEditActivity

class AddrAdapter(
    var ctx: Context,
    var list: List<UserWearerGuard>,
    var wearerId: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var inflater: LayoutInflater? = null
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val itemView = inflater!!.inflate(R.layout.item_guard, parent, false)
            AddrHolder(itemView)
        } else {
            val itemView = inflater!!.inflate(R.layout.footer_guard_add, parent, false)
            FooterHolder(itemView)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < list.size) {
            0
        } else 1
    }

    /**
     * With two addresses the count is 3 and position 2 becomes the footer; with three or more
     * there is no extra position, so the add row disappears.
     */
    override fun getItemCount(): Int {
        return if (list.size < 3) {
            list.size + 1
        } else list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddrHolder) {
            holder.tvName.text = list[position].guardName
            holder.tvAddr.text = list[position].address
            holder.tvRange.text = "${list[position].guardRangen}米"
            holder.tvEdit.setOnClickListener {
                // All fields of the tapped address go into extras, and wearerId identifies the
                // owner; position is the value captured when the row was bound.
                val intent = Intent(ctx, GuardAddressEditActivity().javaClass).apply {
                    putExtra("guardId", list[position].id)
                    putExtra("wearerId", wearerId)
                    putExtra("guardName", list[position].guardName)
                    putExtra("address", list[position].address)
                    putExtra("guardLat", list[position].guardLat)
                    putExtra("guardLng", list[position].guardLng)
                    putExtra("isEnable", list[position].isEnable)
                    putExtra("guardRangen", list[position].guardRangen)
                }
                (ctx as Activity).startActivityForResult(intent, 1)
            }
        } else if (holder is FooterHolder) {
            holder.itemView.setOnClickListener {
                val intent = Intent(ctx, GuardAddressAddActivity().javaClass).apply {
                    putExtra("wearerId", wearerId)
                }
                (ctx as Activity).startActivityForResult(intent, 1)
            }
        }
    }

    class AddrHolder(itemView: View) : BaseViewHolder(itemView) {
        var tvName = itemView.findViewById<TextView>(R.id.guard_name)
        var tvAddr = itemView.findViewById<TextView>(R.id.guard_addr)
        var tvRange = itemView.findViewById<TextView>(R.id.guard_range)
        var tvEdit = itemView.findViewById<LinearLayout>(R.id.guard_edit)
    }

    /**
     * The click is attached to the whole footer row in onBindViewHolder, not to tvAdd.
     */
    class FooterHolder(itemView: View) : BaseViewHolder(itemView) {
        var tvAdd = itemView.findViewById<TextView>(R.id.btn_add)

    }

    init {
        inflater = LayoutInflater.from(ctx)
    }
}
