/*
 * Handles the reply to a mobile sign in verification, keeping the code and method for the
 * analytics event. HTTP 200 updates Customer.instance and continues to activity.registerToken; 409
 * shows the server's message in a dialog; any other status means the code was wrong. Both the
 * failure callback and the wrong code path log an unverified event keyed by the customer's mobile,
 * report a non-crash exception, show an error dialog and reload the confirm number UI, after
 * checking that the activity is still alive.
 */
package co.lorlevan.skiplino.Activities.Registration

import co.lorlevan.skiplino.CodeHelper.Analytics
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.RestResponse

import retrofit2.Call
import retrofit2.Response

class VerificationMobileSignInCallBack(
    private val activity: VerificationActivity,
    private val code: String?,
    private val method: String?
) :
    AuthCallBack<RestResponse<Customer?>?>() {
    /**
     * Any failure is shown as a missing network connection, and the request text is passed to
     * nonCrashException along with it.
     */
    override fun onFailure(t: Throwable?, call: Call<RestResponse<Customer?>?>?) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            Analytics.createDataMap()
            Analytics.data["verified"] = "false"
            Analytics.data["code"] = code
            Analytics.data["method"] = method
            // This path needs Customer.instance to be set, since !! throws when it is null.
            Analytics.data["mobile"] = Customer.instance!!.mobile
            Analytics.sendEvent(
                activity, "verify_code",
                "No network available, please check your WiFi or Data connection"
            )
            OtherUtilises.nonCrashException(
                activity, Exception("No network available, please check your WiFi or Data connection"),
                activity.getString(co.lorlevan.skiplino.R.string.No_network_available_please_check_your_WiFi_or_Data_connection), call?.request().toString()
            )
            Dialogs(activity).ErrorDialog(
                activity.getString(co.lorlevan.skiplino.R.string.sorry),
                activity.getString(co.lorlevan.skiplino.R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                false
            )
            activity.loadConfirmNumberUI()
        }
    }

    override fun onResponse(response: Response<RestResponse<Customer?>?>?, call: Call<RestResponse<Customer?>?>?) {
        if (checkStatusCode(200)) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                // If data is null, the current customer is kept.
                Customer.instance = body?.data ?: Customer.instance
                Analytics.createDataMap()
                Analytics.data["verified"] = "true"
                Analytics.data["code"] = code
                Analytics.data["method"] = method
                // The ?. covers the case where neither the reply nor the earlier instance held a
                // customer.
                Analytics.data["mobile"] = Customer.instance?.mobile
                Analytics.sendEvent(activity, "verify_code", "")
                activity.registerToken()
            }
        } else if (checkStatusCode(409)) {
            // The server's message is shown as is, with true as the final dialog flag where the
            // other dialogs pass false.
            Dialogs(activity).ErrorDialog(activity.getString(co.lorlevan.skiplino.R.string.sorry), body?.message, true)
        } else {
            if (!activity.isFinishing && !activity.isDestroyed) {
                Analytics.createDataMap()
                Analytics.data["verified"] = "false"
                Analytics.data["code"] = code
                Analytics.data["method"] = method
                Analytics.data["mobile"] = Customer.instance!!.mobile
                Analytics.sendEvent(
                    activity, "verify_code",
                    "Please enter correct validation code."
                )
                OtherUtilises.nonCrashException(
                    activity,
                    Exception("Please enter correct validation code."),
                    activity.getString(co.lorlevan.skiplino.R.string.invalid_validation_code), call?.request().toString()
                )
                // The dialog goes up before loadConfirmNumberUI is called.
                Dialogs(activity).ErrorDialog(
                    activity.getString(co.lorlevan.skiplino.R.string.sorry),
                    activity.getString(co.lorlevan.skiplino.R.string.invalid_validation_code),
                    false
                )
                activity.loadConfirmNumberUI()
            }
        }
    }
}
