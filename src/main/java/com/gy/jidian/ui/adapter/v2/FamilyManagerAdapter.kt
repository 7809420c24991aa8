/*
 * Shows the family members one row each, with a name (or the phone if there is no name), the
 * phone, an avatar and a tag. The tag is shown on the member whose phone matches the string stored
 * under "account" in MMKV. Rows are bound straight from the list given to the constructor. Tapping
 * a row hands that member's id and name to the hosting FamilyManagerActivity to open its note
 * dialog, so the adapter must be created with that activity as its context.
 */
package com.gy.jidian.ui.adapter.v2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gy.jidian.R
import com.gy.jidian.bean.v2.FamilyMemberBean
import com.gy.jidian.engine.GlideEngine
import com.gy.jidian.ui.activity.v2.FamilyManagerActivity
import com.gy.jidian.ui.adapter.BaseViewHolder
import com.gy.jidian.util.Utils
import com.tencent.mmkv.MMKV

class FamilyManagerAdapter(var ctx: Context, var list: List<FamilyMemberBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Default MMKV instance, read on every bind to fetch the value stored under "account".
     */
    var mmkv: MMKV = MMKV.defaultMMKV()
    var inflater: LayoutInflater? = LayoutInflater.from(ctx)
    /**
     * Every row uses the same member layout, whatever the view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MemberHolder(
            inflater!!.inflate(
                R.layout.item_v2_family_member,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < list.size) {
            0
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MemberHolder) {
            // Members without a name are shown by their phone number
            if (list[position].name.isNullOrEmpty()) {
                holder.tvName.text = list[position].phone
            } else {
                holder.tvName.text = list[position].name
            }
            // The tag shows only for the member whose phone equals the stored "account" string.
            // Both branches set visibility because the holder may be reused from another row.
            if (list[position].phone == mmkv.decodeString("account")) {
                holder.ivTag.visibility = View.VISIBLE
            } else {
                holder.ivTag.visibility = View.GONE
            }
            holder.tvPhone.text = list[position].phone
            // A null avatar falls back to the bundled default head image. An empty string is not
            // null, so it is passed to GlideEngine as it is.
            if (list[position].avatar == null) {
                GlideEngine.loadHead(
                    holder.ivHead, R.mipmap.old_people_head
                )
            } else {
                GlideEngine.loadHead(
                    holder.ivHead, list[position].avatar
                )
            }
            // The listener reads list[position] when tapped, using the position captured when this
            // row was bound.
            holder.itemView.setOnClickListener {
                // When Utils.isFastClick returns true the tap is ignored. Otherwise ctx must be a
                // FamilyManagerActivity, because the forced cast throws for any other context. A
                // null or empty name is passed to the dialog as an empty string.
                if (Utils.isFastClick()) {
                    return@setOnClickListener
                }
                (ctx as? FamilyManagerActivity)!!.openNoteDialog(
                    list[position].id,
                    if (list[position].name.isNullOrEmpty()) "" else list[position].name
                )
            }
        }
    }

    class MemberHolder(itemView: View) : BaseViewHolder(itemView) {
        var ivHead = itemView.findViewById<ImageView>(R.id.family_member_head)
        var tvName = itemView.findViewById<TextView>(R.id.family_member_name)
        var ivTag = itemView.findViewById<ImageView>(R.id.family_member_me)
        var tvPhone = itemView.findViewById<TextView>(R.id.family_member_phone)
    }

}
