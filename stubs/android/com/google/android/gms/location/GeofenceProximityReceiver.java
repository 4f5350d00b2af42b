// Stand-in for Google Play services Location: receives a LocationManager proximity alert set by GeofencingClient and sends the app's PendingIntent the geofence transition, as Google Play services would.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

public class GeofenceProximityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PendingIntent target = intent.getParcelableExtra(GeofencingClient.EXTRA_TARGET);
        if (target == null) return;
        boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
        Intent transition = new Intent();
        transition.putExtra(GeofencingEvent.EXTRA_TRANSITION,
                entering ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT);
        transition.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, intent.getStringArrayExtra(GeofencingEvent.EXTRA_REQUEST_IDS));
        try {
            target.send(context, 0, transition);
        } catch (PendingIntent.CanceledException e) {
            Log.w("GeofencingClient", "geofence PendingIntent cancelled", e);
        }
    }
}
