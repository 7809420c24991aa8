/*
 * Pairs an AMap LatLng point with a Double radius; both are mutable.
 */
package com.gy.jidian.http.bean

import com.amap.api.maps.model.LatLng

data class GuardLatlng(
    var radius: Double, var latLng: LatLng
)
