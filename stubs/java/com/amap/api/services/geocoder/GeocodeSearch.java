// Stand-in for AMap's search SDK (com.amap.api:search): reverse geocoding answers the address of the nearest place in the stand-in's place list.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports success with the nearest listed place, however far away, whereas AMap's
     * online search can return error codes.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        Places.Place p = Places.nearest(query.point.getLatitude(), query.point.getLongitude());
        RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(p.formatAddress()));
        OnGeocodeSearchListener l = listener;
        if (l != null) Places.deliver(() -> l.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS));
    }
}
