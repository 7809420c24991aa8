/*
 * Lists Track records, and each row holds a date, distance and time summary, an embedded map view,
 * and a month header. The header is shown only on tracks flagged isFrist. Each holder created in
 * onCreateViewHolder gets its TextureMapView started with onCreate and stored in mapViews. The
 * owner must call onDestroy when it is finished, so that every stored map view is released.
 */
package com.gy.jidian.ui.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.PolylineOptions
import com.gy.jidian.R
import com.gy.jidian.http.bean.Track
import com.gy.jidian.util.Utils

class HistoryAdapter(var ctx: Context, var list: List<Track>) : RecyclerView.Adapter<HistoryAdapter.HisHolder>() {

    /**
     * Holds one map view per holder created, not per list item, because RecyclerView reuses
     * holders.
     */
    var mapViews = mutableListOf<TextureMapView>()
    var inflater: LayoutInflater? = LayoutInflater.from(ctx)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HisHolder {
        val view = inflater!!.inflate(R.layout.item_history, parent, false)
        return HisHolder(view).apply {
            // The map view must receive onCreate before it can render; null means there is no
            // saved state to restore.
            map.onCreate(null)
            mapViews.add(map)
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: HisHolder, position: Int) {
        if (list != null) {
            // day is converted with toInt before the 日 suffix is added, so the row shows a
            // whole-number day.
            holder.date.text =  list[position].day.toInt().toString() + "日"
            holder.distance.text = list[position].distance.toString()
            // Shows the start time from Utils.getTime, then 开始 共计 and the duration. Note that
            // Utils.getDuration takes the end time first and the start time second.
            holder.info.text = Utils.getTime(list[position].startTime) + "开始 共计" + Utils.getDuration(list[position].endTime, list[position].startTime)
        }

        // Both branches set visibility because holders are reused. Without the GONE branch, a
        // reused row could keep the header from an earlier track.
        if (list[position].isFrist){
            holder.header.visibility = View.VISIBLE
            holder.month.text = list[position].month.toString()
        }else{
            holder.header.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            if (Utils.isFastClick()){
            }
        }
    }

    private fun addPolyline(map: AMap, polylinePoints: List<LatLng>){
        map.addPolyline(PolylineOptions()
                .addAll(polylinePoints)
                .width(10f))
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(polylinePoints[0], 15f))
    }

    class HisHolder(itemView: View) : BaseViewHolder(itemView) {
        var header = itemView.findViewById<RelativeLayout>(R.id.header)
        var month = itemView.findViewById<TextView>(R.id.header_month)
        var date = itemView.findViewById<TextView>(R.id.item_his_date)
        var distance = itemView.findViewById<TextView>(R.id.item_his_distance)
        var info = itemView.findViewById<TextView>(R.id.item_his_info)
        var map = itemView.findViewById<TextureMapView>(R.id.item_map)

    }

    /**
     * Calls onDestroy on every map view collected in mapViews, logging each one.
     */
    fun onDestroy(){
        for (mapView in mapViews){
            Log.i("MAPLOG", "onDestroy : 销毁地图")
            mapView.onDestroy()
        }
    }

}
