/*
 * Gives AMap a custom info window for markers. getInfoWindow first copies the marker's position,
 * snippet and title into fields, then inflates a new view_infowindow layout, scales it with
 * AutoUtils.auto and attaches the shared listener to its win container. Because getInfoContents
 * returns null, AMap uses the whole view from getInfoWindow.
 */
package com.gy.jidian.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.gy.jidian.App
import com.gy.jidian.R
import com.gy.jidian.util.AutoUtils

class InfoWinAdapter(var listener: View.OnClickListener) : AMap.InfoWindowAdapter {
    private var win: LinearLayout? = null
    private var latLng: LatLng? = null
    private var snippet: String? = null
    private var agentName: String? = null
    private val mContext: Context = App.instance().getBaseContext()

    override fun getInfoWindow(marker: Marker): View? {
        // The copied values are only stored here; initView does not put them into the view.
        initData(marker)
        return initView()
    }

    override fun getInfoContents(marker: Marker): View? {
        return null
    }

    fun initData(marker: Marker) {
        latLng = marker.getPosition()
        snippet = marker.getSnippet()
        agentName = marker.getTitle()
    }

    fun initView(): View? {
        val view = LayoutInflater.from(mContext).inflate(R.layout.view_infowindow, null)
        AutoUtils.auto(view)
        win = view.findViewById(R.id.win)
        win!!.setOnClickListener(listener)
        return view
    }

}
