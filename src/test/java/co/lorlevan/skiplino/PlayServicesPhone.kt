package co.lorlevan.skiplino

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The part of a phone with Google Play services that the start and home screen rely on. Under Robolectric Play
 * services never report SUCCESS, so LocationService never asks for a location; this shadow answers as such a phone
 * does. Use with `@Config(shadows = [PlayServicesPhone::class], instrumentedPackages = ["com.google.android.gms.common"])`
 * (org.robolectric:shadows-playservices is not served for Robolectric 4.18.1).
 */
@Implements(GoogleApiAvailability::class)
class PlayServicesPhone {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = ConnectionResult.SUCCESS

    companion object {
        /** The user has allowed location, and the phone's GPS knows where it is. */
        fun at(lat: Double, lng: Double) {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            val location = Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat
                longitude = lng
                time = System.currentTimeMillis()
            }
            shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        }
    }
}
