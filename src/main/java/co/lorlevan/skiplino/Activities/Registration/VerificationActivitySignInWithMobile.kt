package co.lorlevan.skiplino.Activities.Registration

import android.util.Log

import co.lorlevan.skiplino.CodeHelper.network.ApiService
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.RestResponse

import retrofit2.Call

/**
 * Each call fetches a fresh LOGIN reCAPTCHA token. The verify request goes out only if that
 * succeeds; otherwise the form comes back with an error.
 */
suspend fun VerificationActivity.signInWithMobile(method: String?, code: String?) {
    executeRecaptchaLogin().onSuccess { token ->
        if (method != null && method == "email") {
            val call = ApiService.getInstance().verifyCustomerByEmail(
                token, code, Customer.instance!!.authEmail, method
            )
            call?.enqueue(VerificationEmailSignInCallBack(this, code, method))
        } else {
            val call = ApiService.getInstance().verifyCustomerByMobile(
                token, code, Customer.instance!!.mobile, method
            )
            call?.enqueue(VerificationMobileSignInCallBack(this, code, method))
        }
    }.onFailure {
        Log.e("RECAPTCHA login execute", it.toString())
        showRecaptchaFailure()
    }
}
