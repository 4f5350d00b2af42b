// Stand-in for Google Play services Location (com.google.android.gms.location.GeofencingClient): each geofence becomes a LocationManager proximity alert, whose firing GeofenceProximityReceiver hands on to the app's PendingIntent as a geofence transition.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GeofencingClient {
    static final String ACTION_PROXIMITY = "com.google.android.gms.location.PROXIMITY_ALERT";
    static final String EXTRA_TARGET = "com.google.android.gms.location.extra.TARGET";

    // The proximity alerts set for each of the app's PendingIntents, so that they can be removed
    private static final Map<PendingIntent, List<PendingIntent>> alerts = new HashMap<>();

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (Geofence geofence : request.geofences) {
                // One alert per request id: the data URI keeps their PendingIntents apart
                Intent alert = new Intent(ACTION_PROXIMITY, android.net.Uri.parse("geofence:" + geofence.getRequestId()),
                        context, GeofenceProximityReceiver.class);
                alert.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[]{geofence.getRequestId()});
                alert.putExtra(EXTRA_TARGET, pendingIntent);
                PendingIntent alertIntent = PendingIntent.getBroadcast(context, 0, alert,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                locationManager.addProximityAlert(geofence.latitude, geofence.longitude, geofence.radius,
                        geofence.expirationDuration, alertIntent);
                alerts.computeIfAbsent(pendingIntent, k -> new ArrayList<>()).add(alertIntent);
            }
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<PendingIntent> set = alerts.remove(pendingIntent);
        if (set != null) {
            for (PendingIntent alertIntent : set) {
                locationManager.removeProximityAlert(alertIntent);
            }
        }
        return Tasks.forResult(null);
    }
}
