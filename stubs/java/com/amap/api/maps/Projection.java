// Stand-in for AMap's 3D map SDK (com.amap.api:3dmap): converts between points and screen pixels (Web Mercator, 256 px tiles) for the map's camera and view size.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    static double x(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    static double y(LatLng p) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        return new LatLng(90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI, x * 360 - 180);
    }

    private double scale() {
        return 256 * Math.pow(2, map.getCameraPosition().zoom);
    }

    /**
     * A flat Mercator offset from the view centre, with no tilt or rotation, whereas AMap's
     * Projection follows the rendered camera, tilt included.
     */
    public Point toScreenLocation(LatLng p) {
        LatLng t = map.getCameraPosition().target;
        double s = scale();
        return new Point((int) Math.round(map.view.getWidth() / 2.0 + (x(p) - x(t)) * s),
                (int) Math.round(map.view.getHeight() / 2.0 + (y(p) - y(t)) * s));
    }

    public LatLng fromScreenLocation(Point point) {
        LatLng t = map.getCameraPosition().target;
        double s = scale();
        return fromWorld(x(t) + (point.x - map.view.getWidth() / 2.0) / s, y(t) + (point.y - map.view.getHeight() / 2.0) / s);
    }
}
