// Stand-in for AMap's 3D map SDK (com.amap.api:3dmap): the map object; keeps what the code adds and the camera it sets, calls the listeners set on it (on the main looper, as a render would), draws nothing.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int polylineCount;
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private boolean loaded;

    AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** The listener is called once the map view has been laid out. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
        if (loaded) main.post(listener::onMapLoaded);
    }

    void onLaidOut() {
        if (loaded) return;
        loaded = true;
        OnMapLoadedListener l = mapLoadedListener;
        if (l != null) main.post(l::onMapLoaded);
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target;
        float zoom = update.zoom != null ? update.zoom : camera.zoom;
        if (update.bounds != null) {
            double x1 = Projection.x(update.bounds.southwest), x2 = Projection.x(update.bounds.northeast);
            double y1 = Projection.y(update.bounds.northeast), y2 = Projection.y(update.bounds.southwest);
            target = Projection.fromWorld((x1 + x2) / 2, (y1 + y2) / 2);
            double w = view.getWidth() - 2.0 * update.padding, h = view.getHeight() - 2.0 * update.padding;
            if (w > 0 && h > 0) {
                double fit = Math.log(Math.min(w / Math.max(x2 - x1, 1e-9), h / Math.max(y2 - y1, 1e-9)) / 256) / Math.log(2);
                zoom = (float) Math.max(3, Math.min(19, Math.floor(fit)));
            }
        }
        camera = new CameraPosition(target, zoom);
        OnCameraChangeListener l = cameraChangeListener;
        if (l != null) {
            CameraPosition moved = camera;
            main.post(() -> {
                l.onCameraChange(moved);
                l.onCameraChangeFinish(moved);
            });
        }
    }

    /** Takes effect at once, like moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, markers, projection);
        markers.add(m);
        return m;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(options, circles);
        circles.add(c);
        return c;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options, "Polyline" + polylineCount++, polylines);
        polylines.add(p);
        return p;
    }

    /** All markers on the map (the view shows the whole map). */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /** For reading back: the circles on the map. */
    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    /** For reading back: the lines on the map. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Simulates a tap on a marker: calls the marker click listener, returns its answer (false if none). */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener l = markerClickListener;
        return l != null && l.onMarkerClick(marker);
    }
}
