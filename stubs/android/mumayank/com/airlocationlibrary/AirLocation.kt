// Stand-in for AirLocation (com.github.mumayank:AirLocation, JitPack only, not served here): asks the platform LocationManager.
package mumayank.com.airlocationlibrary

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

class AirLocation(activity: Activity, private val callback: Callback, private val isLocationRequiredOnlyOneTime: Boolean) {

    interface Callback {
        fun onSuccess(locations: ArrayList<Location>)
        fun onFailure(locationFailedEnum: LocationFailedEnum)
    }

    enum class LocationFailedEnum {
        LOCATION_PERMISSION_NOT_GRANTED,
        LOCATION_OPTIMIZATION_PERMISSION_NOT_GRANTED,
        HIGH_PRECISION_LOCATION_NA_TRY_AGAIN_PREFERABLY_WITH_NETWORK_CONNECTIVITY
    }

    var activityWeakReference: WeakReference<Activity>? = WeakReference(activity)
    var isStartCalled = false

    val airPermissions = AirPermissions(activity)
    val locationOptimizationPermissionHelper = LocationOptimizationPermissionHelper(activity)
    val googlePlayApiHelper = GooglePlayApiHelper(activity)

    init {
        // makeItAvailable -> permissions -> location providers on -> one location from LocationManager
        googlePlayApiHelper.onSuccess = { airPermissions.request() }
        airPermissions.onAllGranted = { locationOptimizationPermissionHelper.getPermission() }
        airPermissions.onAnyNotGranted = { callback.onFailure(LocationFailedEnum.LOCATION_PERMISSION_NOT_GRANTED) }
        locationOptimizationPermissionHelper.onSuccess = { fetchLocation() }
        locationOptimizationPermissionHelper.onFailure = { callback.onFailure(it) }
    }

    @SuppressLint("MissingPermission")
    private fun fetchLocation() {
        val activity = activityWeakReference?.get() ?: return
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = locationManager.getProviders(true)
        val last = providers.mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (last != null) {
            callback.onSuccess(arrayListOf(last))
            if (isLocationRequiredOnlyOneTime) return
        }
        val provider = providers.firstOrNull()
        if (provider == null) {
            if (last == null) callback.onFailure(LocationFailedEnum.HIGH_PRECISION_LOCATION_NA_TRY_AGAIN_PREFERABLY_WITH_NETWORK_CONNECTIVITY)
            return
        }
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                if (isLocationRequiredOnlyOneTime) locationManager.removeUpdates(this)
                callback.onSuccess(arrayListOf(location))
            }

            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            }

            override fun onProviderEnabled(provider: String) {
            }

            override fun onProviderDisabled(provider: String) {
            }
        }
        locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
    }

    class AirPermissions(activity: Activity) {
        var activityWeakReference: WeakReference<Activity>? = WeakReference(activity)
        val activity: Activity?
            get() = activityWeakReference?.get()
        val permissions: Array<String> = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        var onAllGranted: (() -> Unit)? = null
        var onAnyNotGranted: (() -> Unit)? = null
        var toastTextWhenOpenAppSettingsIfPermissionsPermanentlyDenied = "Please allow location permission from the app settings"

        fun request() {
            val activity = activity ?: return
            if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
                onAllGranted?.invoke()
            } else {
                // The answer comes back through the activity's onRequestPermissionsResult (request code 1243).
                ActivityCompat.requestPermissions(activity, permissions, 1243)
            }
        }
    }

    class LocationOptimizationPermissionHelper(activity: Activity) {
        var activityWeakReference: WeakReference<Activity>? = WeakReference(activity)
        var onSuccess: (() -> Unit)? = null
        var onFailure: ((LocationFailedEnum) -> Unit)? = null

        fun getPermission() {
            val activity = activityWeakReference?.get() ?: return
            val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Only reports whether the GPS or network provider is already on, and fails otherwise
            // without asking the user. The library instead checks the location settings through
            // Google Play services and can ask the user to turn location on.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                onSuccess?.invoke()
            } else {
                onFailure?.invoke(LocationFailedEnum.LOCATION_OPTIMIZATION_PERMISSION_NOT_GRANTED)
            }
        }
    }

    class GooglePlayApiHelper(activity: Activity) {
        var activityWeakReference: WeakReference<Activity>? = WeakReference(activity)
        var onSuccess: (() -> Unit)? = null

        fun makeItAvailable() {
            // Checks only that the activity is still alive. The library asks Google Play services
            // to make itself available on the device, and continues only when that succeeds.
            if (activityWeakReference?.get() != null) onSuccess?.invoke()
        }
    }
}
