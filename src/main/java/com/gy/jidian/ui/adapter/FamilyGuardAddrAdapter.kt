/*
 * Shows a wearer's guard addresses in a RecyclerView, followed by one extra footer row for adding
 * a new address. getItemViewType picks type 0 for address rows and type 1 for the footer, and
 * onCreateViewHolder uses that type to choose the layout and holder class. Address rows are filled
 * from the list entry at the same index. The footer's click opens GuardAddressAddActivity for the
 * current wearerId, and the result comes back to the hosting Activity.
 */
package com.gy.jidian.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gy.jidian.R
import com.gy.jidian.bean.UserWearerGuard
import com.gy.jidian.ui.activity.v2.GuardAddressAddActivity

class FamilyGuardAddrAdapter(var ctx: Context, var wearerId: String, var list: List<UserWearerGuard>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var inflater: LayoutInflater? = LayoutInflater.from(ctx)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0){
            val view = inflater!!.inflate(R.layout.item_guard, parent, false)
            AddrHolder(view)
        }else{
            val view = inflater!!.inflate(R.layout.footer_list, parent, false)
            FooterHolder(view)
        }
    }

    // The position after the last address is the "add" footer
    override fun getItemViewType(position: Int): Int {
        // With an empty list, position 0 is the footer. With three addresses, positions 0 to 2 are
        // addresses and position 3 is the footer.
        return if (position == list.size) 1 else 0
    }

    /**
     * The extra slot is for the footer, so the count is never less than one.
     */
    override fun getItemCount(): Int = list.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder){
            is AddrHolder -> {
                holder.tvName.setText(list[position].guardName)
                holder.tvAddr.setText(list[position].address)
                // guardRangen is converted with toString before it is shown in the range field.
                holder.tvRange.setText(list[position].guardRangen.toString())

            }
            is FooterHolder -> {
                // ctx must be an Activity, or the cast throws. The result arrives in that
                // Activity's onActivityResult under request code 5, with wearerId passed as an
                // extra.
                holder.itemView.setOnClickListener {
                    (ctx as Activity).startActivityForResult(Intent(ctx, GuardAddressAddActivity().javaClass).putExtra("wearerId", wearerId), 5)
                }
            }
        }
    }

    class AddrHolder(itemView: View) : BaseViewHolder(itemView) {
        var tvName = itemView.findViewById<EditText>(R.id.guard_name)
        var tvAddr = itemView.findViewById<TextView>(R.id.guard_addr)
        var tvRange = itemView.findViewById<EditText>(R.id.guard_range)
    }

    class FooterHolder(itemView: View) : BaseViewHolder(itemView) {
        var TvAdd = itemView.findViewById<TextView>(R.id.btn_add)
    }

}
