// Stand-in for AMap's location SDK (com.amap.api:location): startLocation reports, on the main looper, the last known position Android's LocationManager has (GPS, else network; latitude/longitude 0 and error code 1 when none), with the nearest listed place's address; onDestroy drops the listener.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class AMapLocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable report = this::report;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        main.removeCallbacks(report);
        main.post(report);
    }

    public void stopLocation() {
        main.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException ignored) {
            // no permission or no such provider: no fix
        }
        AMapLocation location = new AMapLocation(last != null ? last : new Location(LocationManager.GPS_PROVIDER));
        if (last == null) location.errorCode = 1;
        if (last != null && option.needAddress) {
            Places.Place p = Places.nearest(last.getLatitude(), last.getLongitude());
            location.setAddress(p.province, p.city, p.formatAddress());
        }
        if (listener != null) listener.onLocationChanged(location);
    }
}
