/*
 * Lists scanned Wi-Fi networks by SSID; tapping a row asks the hosting activity to show a password
 * dialog for that network, so ctx must be a DeviceWifiConfActivity.
 */
package com.gy.jidian.ui.adapter

import android.content.Context
import android.net.wifi.ScanResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gy.jidian.R
import com.gy.jidian.ui.activity.DeviceWifiConfActivity

class WifiAdapter(var ctx: Context, var list: List<ScanResult>):RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var inflater:LayoutInflater?=null
    init {
        inflater= LayoutInflater.from(ctx)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v=inflater!!.inflate(R.layout.item_wifi, parent, false)
        return WifiHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WifiHolder){
            holder.tvName.text=list[position].SSID
            // A new listener replaces the old one on each bind; it reads list at click time using
            // the position captured when bound.
            holder.itemView.setOnClickListener(View.OnClickListener {
                (ctx as DeviceWifiConfActivity).showPassDialog(list[position].SSID)

            })
        }
    }

    /**
     * Every row uses view type 0, so only WifiHolder rows are created.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    class WifiHolder(itemView: View?):BaseViewHolder(itemView!!){
        var tvName: TextView = itemView!!.findViewById(R.id.wifi_name)

    }
}
