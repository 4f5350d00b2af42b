// Stand-in for Google Maps (play-services-maps): the real map draws nothing and never calls onMapReady without Google Play services, so this keeps the camera, markers and listeners in memory.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
}
