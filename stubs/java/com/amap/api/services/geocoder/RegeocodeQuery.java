// Stand-in for AMap's search SDK (com.amap.api:search): a reverse-geocoding question (radius and coordinate type are not used: the nearest place answers).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
