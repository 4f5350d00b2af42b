/*
 * Obtains one device location through the AirLocation library when Google Play services are
 * available, passes it to a caller-supplied listener, and writes its country into the shared
 * companion userLocation. Creating an instance starts the request, so the context must be an
 * Activity. The hosting Activity must forward its activity results and permission results to the
 * two onLocation…Result methods, which route them by request code to AirLocation's permission,
 * location-optimization and Play-services helpers. The country comes from the Geocoder first, then
 * from SIM, network or locale data.
 */
package co.lorlevan.skiplino.CodeHelper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import co.lorlevan.skiplino.Models.UserLocation

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import java.util.Locale

import mumayank.com.airlocationlibrary.AirLocation

/**
 * Results reach the caller through locationListener, called from the AirLocation callback built in
 * requestLocationFromGMS.
 */
class LocationService(val context: Context, val locationListener: LocationListener) : com.google.android.gms.location.LocationListener {

    /**
     * Stays null until requestLocationFromGMS runs; while it is null, both forwarding methods do
     * nothing.
     */
    var airLocation: AirLocation? = null

    /**
     * A request starts only when Play services report SUCCESS; otherwise no AirLocation is created
     * and locationListener is never called.
     */
    init {
        if (isGmsAvailable(context) && isGmsAvailable(context)) {
            requestLocationFromGMS()
        } else if (isGmsAvailable(context)) {
            requestLocationFromGMS()
        }

    }

    /**
     * Forward from the Activity's onActivityResult. Each helper block tests its own request code,
     * so at most one block runs per call. 1244 rechecks permissions after returning from the
     * settings screen that onLocationRequestPermissionsResult opens. 1235 reports success on
     * RESULT_OK. 1237 calls makeItAvailable again.
     */
    fun onLocationActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (airLocation != null) {
            // Calls made before requestLocationFromGMS sets isStartCalled, or after the activity
            // has been collected, are ignored.
            if (airLocation?.activityWeakReference?.get() == null || !airLocation!!.isStartCalled) {
                return
            }

            if (airLocation!!.isStartCalled) {
                // airPermissions: returning from the app settings screen
                if (airLocation!!.airPermissions.activityWeakReference?.get() != null && requestCode == 1244) {
                    // Starts true and any permission that is not granted clears it, so an empty
                    // permission list counts as all granted.
                    var isGranted = true
                    for (permission in airLocation!!.airPermissions.permissions) {
                        if (ContextCompat.checkSelfPermission(airLocation!!.airPermissions.activity!!, permission) != PackageManager.PERMISSION_GRANTED) {
                            isGranted = false
                        }
                        if (!isGranted) {
                            break
                        }
                    }

                    if (isGranted) {
                        airLocation!!.airPermissions.onAllGranted?.invoke()
                    } else {
                        airLocation!!.airPermissions.onAnyNotGranted?.invoke()
                    }
                }

                // locationOptimizationPermissionHelper
                val locationOptimizationPermissionHelper = airLocation!!.locationOptimizationPermissionHelper
                val activity = locationOptimizationPermissionHelper.activityWeakReference?.get()
                if (activity != null && requestCode == 1235) {
                    if (resultCode == Activity.RESULT_OK) {
                        locationOptimizationPermissionHelper.onSuccess?.invoke()
                    } else {
                        // When the user declines, the failure reason depends on the GPS provider.
                        // If it is enabled, the reason is HIGH_PRECISION_LOCATION_NA…; if it is
                        // disabled, the reason is LOCATION_OPTIMIZATION_PERMISSION_NOT_GRANTED.
                        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            if (locationOptimizationPermissionHelper.activityWeakReference?.get() != null) {
                                locationOptimizationPermissionHelper.onFailure?.invoke(AirLocation.LocationFailedEnum.HIGH_PRECISION_LOCATION_NA_TRY_AGAIN_PREFERABLY_WITH_NETWORK_CONNECTIVITY)
                            }
                        } else {
                            if (locationOptimizationPermissionHelper.activityWeakReference?.get() != null) {
                                locationOptimizationPermissionHelper.onFailure?.invoke(AirLocation.LocationFailedEnum.LOCATION_OPTIMIZATION_PERMISSION_NOT_GRANTED)
                            }
                        }
                    }
                }

                // googlePlayApiHelper
                val googlePlayApiHelper = airLocation!!.googlePlayApiHelper
                if (googlePlayApiHelper.activityWeakReference?.get() != null && requestCode == 1237) {
                    googlePlayApiHelper.makeItAvailable()
                }
            }
        }
    }

    /**
     * Forward from the Activity's onRequestPermissionsResult. The permissions and grantResults
     * arguments are not read. The outcome is recomputed with checkSelfPermission over the helper's
     * own permission list, and only request code 1243 is handled.
     */
    fun onLocationRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        if (airLocation != null) {
            if (airLocation?.activityWeakReference?.get() == null || !airLocation!!.isStartCalled) {
                return
            }

            if (airLocation!!.isStartCalled) {
                // airPermissions
                if (airLocation!!.airPermissions.activityWeakReference?.get() != null && requestCode == 1243) {
                    // Stops at the first permission that is not granted; if none fails,
                    // onAllGranted runs and nothing further is checked.
                    var isGranted = true
                    for (permission in airLocation!!.airPermissions.permissions) {
                        if (ContextCompat.checkSelfPermission(airLocation!!.airPermissions.activity!!, permission) != PackageManager.PERMISSION_GRANTED) {
                            isGranted = false
                            break
                        }
                    }

                    if (isGranted) {
                        airLocation!!.airPermissions.onAllGranted?.invoke()
                        return
                    }

                    // A permission counts as permanently denied when it is still not granted and
                    // the system no longer offers a rationale for it.
                    var isPermanentlyDenied = false
                    for (permission in airLocation!!.airPermissions.permissions) {
                        if (ContextCompat.checkSelfPermission(airLocation!!.airPermissions.activity!!, permission) != PackageManager.PERMISSION_GRANTED) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(airLocation!!.airPermissions.activity!!, permission)) {
                                isPermanentlyDenied = true
                                break
                            }
                        }
                    }

                    if (isPermanentlyDenied) {
                        // Opens this app's details screen with request code 1244 and shows the
                        // helper's toast. onAnyNotGranted is not called here; the recheck happens
                        // later in onLocationActivityResult.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", airLocation!!.airPermissions.activity!!.packageName, null)
                        intent.data = uri
                        airLocation!!.airPermissions.activity!!.startActivityForResult(intent, 1244)
                        Toast.makeText(airLocation!!.airPermissions.activity!!, airLocation!!.airPermissions.toastTextWhenOpenAppSettingsIfPermissionsPermanentlyDenied, Toast.LENGTH_LONG).show()
                        return
                    }

                    // Reached only when some permission is denied but every denied one still
                    // allows a rationale.
                    airLocation!!.airPermissions.onAnyNotGranted?.invoke()
                }

            }
        }
    }

    /**
     * The cast throws ClassCastException if the context is not an Activity. Each call replaces any
     * earlier airLocation, and every failure reason from the library becomes a plain onFailed.
     */
    fun requestLocationFromGMS() {

        val act = context as Activity
        val listenerLoc = object : AirLocation.Callback {
            override fun onFailure(lfe: AirLocation.LocationFailedEnum) {
                locationListener.onFailed()
            }

            override fun onSuccess(locations: ArrayList<Location>) {
                if (locations.size > 0) {
                    // Runs before onSuccess, so the listener can already read the updated
                    // userLocation; only the first location in the list is used.
                    getCountryAddress(context, locations[0])
                    locationListener.onSuccess(locations[0])
                } else {
                    // An empty location list is reported as a failure, not as a success.
                    locationListener.onFailed()
                }

            }
        }


        airLocation = AirLocation(act, listenerLoc, true)
        if (airLocation!!.activityWeakReference?.get() != null) {
            // The forwarding methods need this flag set, or they return early.
            airLocation!!.isStartCalled = true
            if (airLocation!!.activityWeakReference?.get() != null) {
                airLocation!!.googlePlayApiHelper.makeItAvailable()
            }
        }

    }

    override fun onLocationChanged(location: Location) {

    }

    /**
     * For each completed request, the callback calls exactly one of these two methods.
     */
    interface LocationListener {
        fun onFailed()

        fun onSuccess(location: Location)
    }

    /**
     * The Geocoder call runs synchronously on the calling thread. If it returns an empty list, the
     * defaults stay in place. If it throws, the country code comes from deviceCountryCode and
     * countryName stays empty.
     */
    private fun getCountryAddress(context: Context, location: Location) {

        var region = "BH"
        var countryName = ""

        val geocoder = Geocoder(context, Locale.getDefault())


        try {
            // The !! turns a null result into an exception, which the catch below handles with the
            // same fallback as any other failure.
            val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)!!
            if (addresses.isNotEmpty()) {
                region = addresses[0].countryCode
                countryName = addresses[0].countryName
            }
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                region = deviceCountryCode(context)
            } catch (exe: Exception) {
                exe.printStackTrace()
            }

        }

        // These fields are overwritten after every successful location, whether or not geocoding
        // succeeded.
        userLocation.isCustom = false
        userLocation.countryCode = region
        userLocation.locationName = countryName
        userLocation.lat = location.latitude
        userLocation.lng = location.longitude


    }


    companion object {
        @JvmField
        var userLocation = UserLocation()


        /**
         * Tries sources in order: SIM ISO, then a CDMA system-property lookup or the network ISO,
         * then the configuration locale. A value is accepted only if it has exactly two
         * characters, and it is returned lowercased, for example "DE" becomes "de". If no source
         * passes, the result is "us".
         */
        private fun deviceCountryCode(context: Context): String {
            var countryCode: String?

            // Try to get country code from TelephonyManager service
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Can be empty, for example with no SIM; the length check then rejects it.
            countryCode = tm.simCountryIso

            if (countryCode != null && countryCode.length == 2) {
                return countryCode.lowercase()
            }

            // Fallback to SIM network region for CDMA devices
            if (tm.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                // Reads a system property through reflection. Any of the caught exceptions leaves
                // countryCode at the rejected SIM value, so control falls through to the locale
                // step.
                try {
                    // Hack to get country from system property
                    val c = Class.forName("android.os.SystemProperties")
                    var get = c.getMethod("get", String::class.java)

                    // Takes the first three characters. A shorter string throws
                    // StringIndexOutOfBoundsException and a non-numeric one throws
                    // NumberFormatException; both are caught.
                    val mcc = (get.invoke(c, "ro.cdma.home.operator.numeric") as String).substring(0, 3)

                    @Suppress("UNREFERENCED_EXPRESSION")
                    countryCode = when (Integer.parseInt(mcc)) {
                        204 -> "NL"
                        232 -> "AT"
                        247 -> "LV"
                        255 -> "UA"
                        262 -> "DE"
                        283 -> "AM"
                        310 -> "US"
                        311 -> "US"
                        312 -> "US"
                        316 -> "US"
                        330 -> "PR"
                        414 -> "MM"
                        434 -> "UZ"
                        450 -> "KR"
                        455 -> "MO"
                        460 -> "CN"
                        619 -> "SL"
                        634 -> "SD"
                        else -> null
                    }
                } catch (e: ClassNotFoundException) {
                } catch (e: NoSuchMethodException) {
                } catch (e: IllegalAccessException) {
                } catch (e: InvocationTargetException) {
                } catch (e: NullPointerException) {
                } catch (e: StringIndexOutOfBoundsException) {
                } catch (e: NumberFormatException) {
                }

            } else {
                countryCode = tm.networkCountryIso
            }
            // For example, a network ISO of "at" passes here and is returned as "at".
            if (countryCode != null && countryCode.length == 2) {
                return countryCode.lowercase()
            }

            // If network country not available (tablets maybe), get country code from Locale class
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                countryCode = context.resources.configuration.locales.get(0).country
            else
                countryCode = context.resources.configuration.locale.country
            // An empty locale country fails the length check and yields "us".
            return if (countryCode != null && countryCode.length == 2) {
                countryCode.lowercase()
            } else "us"
        }


        @JvmStatic
        fun isGmsAvailable(context: Context?): Boolean {
            if (context == null) return false
            val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            return code == ConnectionResult.SUCCESS
        }
    }

}
