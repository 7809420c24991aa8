// Stand-in for AMap's 3D map SDK (com.amap.api:3dmap): a line on the map; remove() takes it off the map's list.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final String id;
    private final List<Polyline> owner;

    public Polyline(PolylineOptions options, String id, List<Polyline> owner) {
        this.options = options;
        this.id = id;
        this.owner = owner;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        owner.remove(this);
    }

    /** For reading back. */
    public List<LatLng> getPoints() {
        return options.points;
    }
}
