// Stand-in for AMap's 3D map SDK (com.amap.api:3dmap): a marker on the map; remove() takes it off the map's list. Nothing is drawn.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.animation.Animation;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final Projection projection;
    private LatLng position;
    private Point pinnedPixels;
    private BitmapDescriptor icon;
    private Object object;
    private float zIndex;
    private Animation animation;

    public Marker(MarkerOptions options, List<Marker> owner, Projection projection) {
        this.owner = owner;
        this.projection = projection;
        this.position = options.position;
        this.icon = options.icon;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /** A marker pinned to screen pixels is at the point under those pixels. */
    public LatLng getPosition() {
        return pinnedPixels != null ? projection.fromScreenLocation(pinnedPixels) : position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        pinnedPixels = null;
    }

    public void setPositionByPixels(int x, int y) {
        pinnedPixels = new Point(x, y);
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** For reading back. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setToTop() {
        for (Marker m : owner) zIndex = Math.max(zIndex, m.zIndex + 1);
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    /** For reading back. */
    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        owner.remove(this);
    }

    public String getSnippet() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /** The animation ends where it starts, so the position stays; true when one was set. */
    public boolean startAnimation() {
        return animation != null;
    }
}
