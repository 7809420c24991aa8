// Stand-in for AMap's 3D map SDK (com.amap.api:3dmap): a marker icon; keeps the bitmap or the resource id it was made from.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** For reading back: the bitmap given to fromBitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** For reading back: the resource id given to fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }
}
