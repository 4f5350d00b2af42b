// Stand-in for Google Play services Location (com.google.android.gms.location.GeofenceStatusCodes): names an error code for the log; see LocationServices.
package com.google.android.gms.location;

public class GeofenceStatusCodes {
    public static String getStatusCodeString(int statusCode) {
        return "geofence error " + statusCode;
    }
}
