/*
 * Handles the reply to the phone verification request sent during registration and updates
 * RegistrationActivity to match. Each callback does its work only while the activity is neither
 * finishing nor destroyed, and each re-enables the next-step button before branching. On a 200 or
 * 201 code, a coroutine on the IO dispatcher saves the returned customer and loads the mobile
 * verification step. A 429 code looks up a string resource named by the server's message, and a
 * 409 code shows that message as sent. Any other code, or a failed call, shows an error dialog and
 * reports a non-crashing exception that includes the request text.
 */
package co.lorlevan.skiplino.Activities.Registration

import co.lorlevan.skiplino.CodeHelper.DataStoreHelper
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.RestResponse
import co.lorlevan.skiplino.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Response

/**
 * AuthCallBack
 * for requestPhoneVerification
 */
class RequestPhoneVerificationCallback(private val registrationActivity: RegistrationActivity) :
    AuthCallBack<RestResponse<Customer>>() {
    /**
     * Failure handling matches the email callback: restore the button and registrationUI, report
     * the failure with the request text, then show the no-network dialog with false as its third
     * argument.
     */
    override fun onFailure(
        e: Throwable?,
        call: Call<RestResponse<Customer>>?,
    ) {
        if (!registrationActivity.isFinishing && !registrationActivity.isDestroyed) {
            registrationActivity.binding.btnNextStep.isClickable = true
            registrationActivity.binding.btnNextStep.isEnabled = true
            registrationActivity.registrationUI()
            OtherUtilises.nonCrashException(
                registrationActivity,
                Exception("No network available, please check your WiFi or Data connection"),
                registrationActivity.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                call?.request().toString(),
            )
            Dialogs(registrationActivity).ErrorDialog(
                registrationActivity.getString(R.string.sorry),
                registrationActivity.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                false,
            )
        }
    }

    override fun onResponse(
        response: Response<RestResponse<Customer>>?,
        call: Call<RestResponse<Customer>>?,
    ) {
        // Every response code re-enables the button before branching, so each outcome below leaves
        // the user able to press it again.
        if (!registrationActivity.isFinishing && !registrationActivity.isDestroyed) {
            registrationActivity.binding.btnNextStep.isClickable = true
            registrationActivity.binding.btnNextStep.isEnabled = true
            // Codes 200 and 201 both count as success. The storing and navigation run in a new
            // coroutine on the IO dispatcher because they call a suspend function.
            if (checkStatusCode(200) || checkStatusCode(201)) {
                CoroutineScope(Dispatchers.IO).launch {
                    storeCustomerAndLoadVerification(registrationActivity)
                }
            } else if (checkStatusCode(429)) {
                // The server message is the name of a string resource
                val messageId =
                    registrationActivity.resources.getIdentifier(
                        body?.message.orEmpty(),
                        "string",
                        registrationActivity.packageName,
                    )
                // Example: if the 429 message matches the name of a string declared in this
                // package's resources, getIdentifier returns its nonzero id. The text of that
                // string for the current configuration is then shown.
                val message =
                    if (messageId != 0) {
                        registrationActivity.resources.getString(messageId)
                    } else {
                        registrationActivity.getString(R.string.Unknown_error_occurred_while_processing_your_request)
                    }
                // If no string resource has the name sent with the 429, getIdentifier returns 0
                // and the generic unknown-error text is shown instead.
                Dialogs(registrationActivity).ErrorDialog(
                    registrationActivity.getString(R.string.sorry),
                    message,
                    true,
                )
            } else if (checkStatusCode(409)) {
                // Unlike the 429 branch, a 409 shows the server's message directly, without a
                // resource lookup. The message is null if body is null.
                val message = body?.message
                Dialogs(registrationActivity).ErrorDialog(
                    registrationActivity.getString(R.string.sorry),
                    message,
                    true,
                )
            } else {
                // Codes not matched above show the generic unknown-error text and are also
                // reported through nonCrashException.
                val unknownError = registrationActivity.getString(R.string.Unknown_error_occurred_while_processing_your_request)
                Dialogs(registrationActivity).ErrorDialog(
                    registrationActivity.getString(R.string.sorry),
                    unknownError,
                    true,
                )
                OtherUtilises.nonCrashException(
                    registrationActivity,
                    Exception("Unknown error occurred while processing your request"),
                    unknownError,
                    call?.request().toString(),
                )
            }
        }
    }

    /**
     * Same sequence as the email callback: set Customer.instance, store the user, then load
     * verification. It passes "mobile" instead of "email" as the verification type.
     */
    private suspend fun storeCustomerAndLoadVerification(activity: RegistrationActivity) {
        Customer.instance = body!!.data
        DataStoreHelper.getDataStore().storeUser(activity)
        activity.loadVerification("mobile", activity.verificationConfig)
    }
}
