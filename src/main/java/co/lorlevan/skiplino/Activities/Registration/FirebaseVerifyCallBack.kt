/*
 * Handles the server's reply to the Firebase mobile verification request sent by
 * FirebaseRecaptchaLogin. Each branch first checks that the activity is neither finishing nor
 * destroyed, so nothing touches a dead screen. A success replaces the shared Customer.instance
 * with the returned customer, logs a verified event and hands over to activity.registerToken.
 * Every failure path instead logs an unverified event, returns to the confirm number UI, shows an
 * error dialog and stops the timer. Analytics events carry the code typed into edPinCode, the
 * method "firebase" and the mobile.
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

class FirebaseVerifyCallBack(private val activity: VerificationActivity) :
    AuthCallBack<RestResponse<Customer>>() {
    /**
     * Failures here are shown to the user as an unknown error, not a network one, and are also
     * passed to OtherUtilises.nonCrashException with the request text.
     */
    override fun onFailure(t: Throwable?, call: Call<RestResponse<Customer>>?) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            Analytics.createDataMap()
            Analytics.data["verified"] = "false"
            Analytics.data["code"] = activity.binding.edPinCode.text.toString()
            Analytics.data["method"] = "firebase"
            Analytics.data["mobile"] = Customer.instance!!.mobile
            Analytics.sendEvent(
                activity, "verify_code",
                "Unknown error occurred while processing your request"
            )
            OtherUtilises.nonCrashException(
                activity, Exception("Unknown error occurred while processing your request"),
                activity.getString(co.lorlevan.skiplino.R.string.Unknown_error_occurred_while_processing_your_request), call?.request().toString()
            )
            // The confirm number UI is restored before the dialog is shown over it, and the timer
            // is disabled last.
            activity.loadConfirmNumberUI()
            Dialogs(activity).ErrorDialog(
                activity.getString(co.lorlevan.skiplino.R.string.sorry),
                activity.getString(co.lorlevan.skiplino.R.string.Unknown_error_occurred_while_processing_your_request),
                false
            )
            activity.disableTimer()
        }
    }

    override fun onResponse(response: Response<RestResponse<Customer>>?, call: Call<RestResponse<Customer>>?) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            try {
                // Only 200 and 201 count as success. Any other status, such as a wrong code, is
                // shown as an invalid code.
                if (this.checkStatusCode(200) || this.checkStatusCode(201)) {
                    // Both !! operators throw when the body or its data is missing; the catch
                    // below then treats the reply as an unknown error rather than letting it
                    // crash.
                    Customer.instance = this.body!!.data!!
                    Analytics.createDataMap()
                    Analytics.data["verified"] = "true"
                    Analytics.data["code"] = activity.binding.edPinCode.text.toString()
                    Analytics.data["method"] = "firebase"
                    Analytics.data["mobile"] = Customer.instance!!.mobile
                    Analytics.sendEvent(activity, "verify_code", "")
                    // registerToken runs only after Customer.instance holds the verified customer.
                    activity.registerToken()
                } else {
                    activity.loadConfirmNumberUI()
                    Dialogs(activity).ErrorDialog(
                        activity.getString(co.lorlevan.skiplino.R.string.sorry),
                        activity.getString(co.lorlevan.skiplino.R.string.invalid_validation_code),
                        false
                    )
                    activity.disableTimer()
                }
            } catch (e: Exception) {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    Analytics.createDataMap()
                    Analytics.data["verified"] = "false"
                    Analytics.data["code"] = activity.binding.edPinCode.text.toString()
                    Analytics.data["method"] = "firebase"
                    Analytics.data["mobile"] = Customer.instance!!.mobile
                    Analytics.sendEvent(
                        activity, "verify_code",
                        "Unknown error occurred while processing your request"
                    )
                    activity.loadConfirmNumberUI()
                    Dialogs(activity).ErrorDialog(
                        activity.getString(co.lorlevan.skiplino.R.string.sorry),
                        activity.getString(co.lorlevan.skiplino.R.string.Unknown_error_occurred_while_processing_your_request),
                        false
                    )
                    OtherUtilises.nonCrashException(
                        activity, Exception("Unknown error occurred while processing your request"),
                        activity.getString(co.lorlevan.skiplino.R.string.Unknown_error_occurred_while_processing_your_request), call?.request().toString()
                    )
                    activity.disableTimer()
                }
            }
        }
    }
}
