/*
 * Runs the activity's reCAPTCHA step and, on success, sends the resulting token with the Firebase
 * ID token and the current customer's mobile to verifyCustomerByMobile, leaving the reply to
 * FirebaseVerifyCallBack.
 */
package co.lorlevan.skiplino.Activities.Registration

import android.util.Log

import co.lorlevan.skiplino.CodeHelper.network.ApiService
import co.lorlevan.skiplino.Models.Customer

class FirebaseRecaptchaLogin(private val activity: VerificationActivity, private val idToken: String) {
    suspend fun run() {
        val result = activity.executeRecaptchaLogin()
        result.onSuccess { token ->
            val call = ApiService.getInstance().verifyCustomerByMobile(
                token, idToken,
                Customer.instance!!.mobile,
                "firebase"
            )
            // When ApiService returns a null call, no request is sent and no callback runs.
            call?.enqueue(FirebaseVerifyCallBack(activity))
        }
        // On a failure no request is sent; the form comes back with an error.
        result.onFailure { exception ->
            Log.e(
                "RECAPTCHA login execute", exception.toString()
            )
            activity.showRecaptchaFailure()
        }
    }
}
