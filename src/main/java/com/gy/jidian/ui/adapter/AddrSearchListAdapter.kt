/*
 * Shows map POI search results and hands the chosen place back to the screen that opened the host
 * activity. Each row shows the place title plus a "distance | snippet" line. A tap is ignored when
 * Utils.isFastClick reports a rapid repeat. Otherwise it puts name, address, latitude and
 * longitude as strings, and city into an intent, sets it as the RESULT_OK result and finishes the
 * activity. The constructor values are copied into nullable fields, and list is later read with
 * !!.
 */
package com.gy.jidian.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.services.core.PoiItem
import com.gy.jidian.R
import com.gy.jidian.util.Utils

class AddrSearchListAdapter(
    ctx: Context,
    list: List<PoiItem>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var ctx: Context? = ctx
    var list: List<PoiItem>? = list
    var inflater: LayoutInflater? = null
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView = inflater!!.inflate(R.layout.item_addr_sel, parent, false)
        return SearchHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SearchHolder) {
            holder.tvName.text = list!![position].title
            val addrInfo = list!![position].snippet
            // A negative distance shows as "0m"; a distance of 350 gives "350m | " followed by the
            // snippet.
            val distance: String = if (list!![position].distance < 0) {
                "0m"
            } else {
                (list!![position].distance).toString() + "m"
            }
            holder.tvInfo.text = "$distance | $addrInfo"
            holder.itemView.setOnClickListener {
                if (!Utils.isFastClick()) {
                    if (ctx is Activity)
                        (ctx as Activity?)?.apply {
                            val intent = Intent().apply {
                                putExtra("name", list!![position].title)
                                putExtra("address", list!![position].snippet)
                                putExtra("lat", list!![position].latLonPoint.latitude.toString())
                                putExtra("lng", list!![position].latLonPoint.longitude.toString())
                            }
                            // The city extra is added to the same intent at the moment it is
                            // passed to setResult.
                            setResult(Activity.RESULT_OK, intent.putExtra("city", list!![position].cityName))
                        }
                    (ctx as? Activity)?.finish()
                }
            }
        }
    }

    class SearchHolder(itemView: View) : BaseViewHolder(itemView) {
        var tvName = itemView.findViewById<TextView>(R.id.item_search_name)
        var tvInfo = itemView.findViewById<TextView>(R.id.item_search_addr_info)
    }

    init {
        inflater = LayoutInflater.from(ctx)
    }
}
