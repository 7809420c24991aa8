// Stand-in for AMap's search SDK (com.amap.api:search): input tips are the places in the stand-in's place list whose name holds the keyword (in the query's city when city-limited).
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        List<Tip> tips = new ArrayList<>();
        for (Places.Place p : Places.all()) {
            if (p.name.contains(query.keyword) && (!query.getCityLimit() || p.inCity(query.city))) {
                tips.add(new Tip(p.name, p.address, p.city + p.district, new LatLonPoint(p.latitude, p.longitude)));
            }
        }
        InputtipsListener l = listener;
        if (l != null) Places.deliver(() -> l.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS));
    }
}
