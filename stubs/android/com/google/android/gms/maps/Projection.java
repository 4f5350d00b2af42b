// Stand-in for Google Maps (play-services-maps): the real map draws nothing and never calls onMapReady without Google Play services, so this keeps the camera, markers and listeners in memory.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Web-Mercator projection of the camera onto a view of the given size (256 px tiles at zoom 0). */
public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private double scale() { return 256 * Math.pow(2, camera.zoom); }

    private static double x(double lng) { return (lng + 180) / 360; }

    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng latLng) {
        double s = scale();
        return new Point((int) Math.round(width / 2.0 + (x(latLng.longitude) - x(camera.target.longitude)) * s),
                (int) Math.round(height / 2.0 + (y(latLng.latitude) - y(camera.target.latitude)) * s));
    }

    public LatLng fromScreenLocation(Point point) {
        double s = scale();
        double wx = x(camera.target.longitude) + (point.x - width / 2.0) / s;
        double wy = y(camera.target.latitude) + (point.y - height / 2.0) / s;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, wx * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        LatLngBounds bounds = LatLngBounds.builder()
                .include(fromScreenLocation(new Point(0, height)))
                .include(fromScreenLocation(new Point(width, 0))).build();
        return new VisibleRegion(bounds);
    }
}
