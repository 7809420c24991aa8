package com.gy.jidian.http.bean

import com.amap.api.maps.model.LatLng

/**
 * One stretch of a wearer's track: its points in order, drawn as one polyline.
 */
class TaskBean(var latlngs: List<LatLng>) : SimpTask()
