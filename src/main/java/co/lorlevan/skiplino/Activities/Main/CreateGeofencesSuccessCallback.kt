/*
 * Success callback for geofence registration that only logs the outcome at error level.
 */
package co.lorlevan.skiplino.Activities.Main

import android.util.Log

object CreateGeofencesSuccessCallback : (Void?) -> Unit {

    override fun invoke(it: Void?) {

        Log.e("Geofence", "Geofence add successfully")

    }

}
