/*
 * Builds and logs Firebase Analytics events that carry device, environment, customer and message
 * fields plus any extras collected in a shared static map. Callers run createDataMap first, then
 * put entries into data, then call sendEvent. Each sendEvent clears the map afterwards, so extras
 * apply to one event only. When the current customer counts as verified, the user id and profile
 * properties are set before the event is logged.
 */
package co.lorlevan.skiplino.CodeHelper

import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils

import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Customer

import com.google.firebase.analytics.FirebaseAnalytics

import java.util.UUID

open class Analytics {
    companion object {
        /**
         * This is lateinit, so reading it before createDataMap runs would throw; both uses in
         * sendEvent first check isInitialized.
         */
        lateinit var data: HashMap<String?, String?>

        @JvmStatic
        fun createDataMap() {
            data = HashMap()
        }

        @JvmStatic
        fun sendEvent(context: Context?, eventName: String, message: String) {
            // Without Play services (or without a context) no event is logged, but the extra data
            // below is still discarded.
            if (context != null && LocationService.isGmsAvailable(context)) {
                val bundle = Bundle()

                var androidId: String

                // Falls back to a random id when the Android id is unavailable
                try {
                    androidId = Settings.Secure.getString(
                        context.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                } catch (e: Exception) {
                    try {
                        androidId = UUID.randomUUID().toString()
                    } catch (e1: Exception) {
                        androidId = "UUID Not Found"
                    }
                }

                bundle.putString("device_id", androidId)

                try {
                    // A null configuration instance makes the !! throw, and the event records
                    // "Unknown" instead.
                    bundle.putString("environment", AppConfiguration.Companion.instance!!.environment)
                } catch (e: Exception) {
                    bundle.putString("environment", "Unknown")
                }

                try {
                    // A null customer leaves Customer_ID out of the bundle entirely, with no
                    // placeholder value.
                    bundle.putString("Customer_ID", Customer.instance!!.id)
                } catch (e: Exception) {

                }

                if (message.isNotEmpty()) {
                    bundle.putString("Message", message)
                }

                // Extras are put after the fixed keys, so an entry keyed "environment" or
                // "Message" replaces the earlier value in the bundle.
                if (::data.isInitialized) {
                    for ((key, value) in data) {
                        bundle.putString(key, value)
                    }
                }

                // Example: email set, isEmailVerified true, token "" gives false, so no user id or
                // properties are set, yet the event is still logged.
                val isVerifiedCustomer: Boolean = Customer.instance != null
                        && (Customer.instance!!.mobile != null || Customer.instance!!.authEmail != null)
                        && (Customer.instance!!.isVerified || Customer.instance!!.isEmailVerified)
                        && Customer.instance!!.token != null
                        && Customer.instance!!.token!!.isNotEmpty()

                if (isVerifiedCustomer) {
                    FirebaseAnalytics.getInstance(context).setUserId(Customer.instance!!.id)
                    FirebaseAnalytics.getInstance(context).setUserProperty("id", Customer.instance!!.id)

                    // Empty profile fields are skipped, so any earlier value of that property is
                    // left as it is.
                    if (Customer.instance!!.name != null && !TextUtils.isEmpty(Customer.instance!!.name)) {
                        FirebaseAnalytics.getInstance(context)
                            .setUserProperty("name", Customer.instance!!.name)
                    }

                    if (Customer.instance!!.authEmail != null && !TextUtils.isEmpty(Customer.instance!!.authEmail)) {
                        FirebaseAnalytics.getInstance(context)
                            .setUserProperty("email", Customer.instance!!.authEmail)
                    }

                    if (Customer.instance!!.mobile != null && !TextUtils.isEmpty(Customer.instance!!.mobile)) {
                        FirebaseAnalytics.getInstance(context)
                            .setUserProperty("mobile", Customer.instance!!.mobile)
                    }
                }

                // The event is logged whether or not the customer is verified.
                FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle)
            }

            if (::data.isInitialized) {
                data.clear()
            }
        }
    }
}
