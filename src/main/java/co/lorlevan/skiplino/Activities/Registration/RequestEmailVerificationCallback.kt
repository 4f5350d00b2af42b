/*
 * Handles the reply to the email verification request sent during registration and updates
 * RegistrationActivity to match. Both callbacks act only while the activity is neither finishing
 * nor destroyed, and both first re-enable the next-step button. On a 200 or 201 code, a background
 * coroutine saves the returned customer and moves on to email verification. On a 409 code the
 * server's message is shown. Any other code, or a failed call, shows an error dialog and reports a
 * non-crashing exception that includes the request's text.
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
 * For requestEmailVerification
 */
class RequestEmailVerificationCallback(private val registrationActivity: RegistrationActivity) :
    AuthCallBack<RestResponse<Customer>>() {
    /**
     * Runs when the call produced no usable response. Nothing happens once the activity is
     * finishing or destroyed, so no view is touched and no dialog is built for a dead screen.
     */
    override fun onFailure(
        e: Throwable?,
        call: Call<RestResponse<Customer>>?,
    ) {
        if (!registrationActivity.isFinishing && !registrationActivity.isDestroyed) {
            registrationActivity.binding.btnNextStep.isClickable = true
            registrationActivity.binding.btnNextStep.isEnabled = true
            // registrationUI is called only on this failure path; onResponse never calls it.
            registrationActivity.registrationUI()
            OtherUtilises.nonCrashException(
                registrationActivity,
                Exception("No network available, please check your WiFi or Data connection"),
                registrationActivity.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection),
                call?.request().toString(),
            )
            // This dialog passes false as its third argument, while every dialog in onResponse
            // passes true.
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
        if (!registrationActivity.isFinishing && !registrationActivity.isDestroyed) {
            registrationActivity.binding.btnNextStep.isClickable = true
            registrationActivity.binding.btnNextStep.isEnabled = true
            // Codes 200 and 201 both count as success. checkStatusCode is inherited from
            // AuthCallBack, not defined here.
            if (checkStatusCode(200) || checkStatusCode(201)) {
                // The success work runs in a fresh coroutine on the IO dispatcher instead of the
                // calling thread, because it calls the suspend function handleVerifiedEmail.
                CoroutineScope(Dispatchers.IO).launch {
                    handleVerifiedEmail(registrationActivity)
                }
            } else if (checkStatusCode(409)) {
                // For a 409 the dialog text is the message of the inherited body, which is null
                // when body is null.
                val message = body?.message
                Dialogs(registrationActivity).ErrorDialog(
                    registrationActivity.getString(R.string.sorry),
                    message,
                    true,
                )
            } else {
                val unknownError = registrationActivity.getString(R.string.Unknown_error_occurred_while_processing_your_request)
                Dialogs(registrationActivity).ErrorDialog(
                    registrationActivity.getString(R.string.sorry),
                    unknownError,
                    true,
                )
                // Unlike the 409 branch, unexpected codes are also reported through
                // nonCrashException, with the request's string form as context.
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
     * Sets the shared Customer.instance from the response data, then stores the user. Only after
     * storeUser returns does it ask the activity to load the email verification step with the
     * activity's verificationConfig.
     */
    private suspend fun handleVerifiedEmail(activity: RegistrationActivity) {
        Customer.instance = body!!.data
        DataStoreHelper.getDataStore().storeUser(activity)
        activity.loadVerification("email", activity.verificationConfig)
    }
}
