// Stand-in for AMap's 3D map SDK (com.amap.api:3dmap): a circle on the map; remove() takes it off the map's list.
package com.amap.api.maps.model;

import java.util.List;

public final class Circle {
    private final CircleOptions options;
    private final List<Circle> owner;

    public Circle(CircleOptions options, List<Circle> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }

    /** For reading back. */
    public LatLng getCenter() {
        return options.center;
    }

    /** For reading back: the radius in metres. */
    public double getRadius() {
        return options.radius;
    }
}
