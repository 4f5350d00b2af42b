// Stand-in for Google Maps (play-services-maps): the real map draws nothing and never calls onMapReady without Google Play services, so this keeps the camera, markers and listeners in memory.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnGroundOverlayClickListener {
        void onGroundOverlayClick(GroundOverlay groundOverlay);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final int TAP_SLOP_PX = 24;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnMapClickListener mapClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private boolean myLocationEnabled;

    GoogleMap(View view) {
        this.view = view;
    }

    public final UiSettings getUiSettings() { return uiSettings; }

    public final void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public final boolean setMapStyle(MapStyleOptions style) { return style != null; }

    public final CameraPosition getCameraPosition() { return camera; }

    public final Projection getProjection() {
        // Before the view is laid out, the projection assumes a 360 by 640 pixel view.
        return new Projection(camera, view.getWidth() > 0 ? view.getWidth() : 360, view.getHeight() > 0 ? view.getHeight() : 640);
    }

    public final void moveCamera(CameraUpdate update) {
        // Unlike the library, the camera jumps at once, tilt and bearing drop to zero, and the
        // idle listener runs synchronously inside this call.
        camera = new CameraPosition(update.target, update.zoom, 0, 0);
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        // The callback finishes straight away, with no animation, and onCancel is never called.
        if (callback != null) callback.onFinish();
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, "m" + markers.size(), options);
        markers.add(marker);
        return marker;
    }

    public final void clear() {
        // Only markers are cleared, since shapes are never tracked here; the library's clear
        // removes everything drawn.
        markers.clear();
    }

    public final void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    /**
     * This and the listener and adapter setters below it discard their argument, so those
     * callbacks never fire in this stub.
     */
    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { }

    public final void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) { }

    public final void setOnMarkerDragListener(OnMarkerDragListener listener) { }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) { }

    public final void setOnCircleClickListener(OnCircleClickListener listener) { }

    public final void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) { }

    public final void setOnPolygonClickListener(OnPolygonClickListener listener) { }

    public final void setOnPolylineClickListener(OnPolylineClickListener listener) { }

    public final Circle addCircle(CircleOptions options) { return new Circle(); }

    public final GroundOverlay addGroundOverlay(GroundOverlayOptions options) { return new GroundOverlay(); }

    public final Polygon addPolygon(PolygonOptions options) { return new Polygon(); }

    public final Polyline addPolyline(PolylineOptions options) { return new Polyline(); }

    /** A tap on the view: the visible marker drawn there (its anchor within a finger's reach), else the map itself. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible()) continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(p.x - x) <= TAP_SLOP_PX && Math.abs(p.y - y) <= TAP_SLOP_PX) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    // An unconsumed marker tap moves the camera without calling the idle listener,
                    // whereas the library animates there and reports idle.
                    camera = new CameraPosition(marker.getPosition(), camera.zoom, 0, 0);
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
    }
}
