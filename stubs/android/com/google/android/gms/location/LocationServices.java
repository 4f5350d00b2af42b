// Stand-in for Google Play services Location (com.google.android.gms.location.LocationServices): geofencing needs Google Play services, absent here, so the client registers the platform's proximity alerts instead.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
