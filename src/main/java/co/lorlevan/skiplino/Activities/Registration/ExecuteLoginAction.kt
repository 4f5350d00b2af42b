/*
 * Runs the login step of registration. It first gets a reCAPTCHA token for the LOGIN action and
 * only then reads the form. The value of method decides between the email path and the phone path.
 * Each path checks its input and prepares the shared Customer.instance singleton with the entered
 * address or number. It then sends a register request, choosing the endpoint by whether branchID
 * is set. The matching verification callback handles the reply; bad input and token failures end
 * in a dialog or a log line.
 */
package co.lorlevan.skiplino.Activities.Registration

import android.util.Log
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.network.ApiService
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.R
import com.google.android.recaptcha.RecaptchaAction

/**
 * This is a suspend extension on RegistrationActivity, so it reads the activity's binding, method,
 * branchID and CountryCode directly. Any value other than "email" in method takes the phone path.
 */
suspend fun RegistrationActivity.executeLoginAction() {
    // loadingUI() is reached only after a token is issued and the input passes; on a rejection or
    // a failure the form stays and the button is turned back on so the person can try again.
    recaptchaClient.execute(RecaptchaAction.LOGIN)
            .onSuccess { token ->
                if (method == "email") {
                    // The only check on the email is that the field is not empty, so a string such
                    // as "abc" still goes to the server.
                    if (binding.edEmail.text.toString().isNotEmpty()) {
                        loadingUI()
                        // && binds tighter than ||, so the existing instance is kept only when all
                        // of these hold: it is non-null, mobile or authEmail is non-null,
                        // isMobileMissing or isAuthEmailMissing returns true, token is non-null
                        // and isTokenExpired is false.
                        if (Customer.instance == null
                                || Customer.instance!!.mobile == null && Customer.instance!!.authEmail == null
                                || !isMobileMissing(Customer.instance)
                                && !isAuthEmailMissing(Customer.instance)
                                || Customer.instance!!.token == null
                                || isTokenExpired(Customer.instance)) {
                            // Replacing the instance drops every field the old customer held,
                            // including the token.
                            Customer.instance = Customer()
                        }
                        // The request below reads the address back from Customer.instance, so it
                        // has to be assigned first.
                        Customer.instance!!.authEmail = binding.edEmail.text.toString()
                        // The callback holds the activity reference and is shared by both endpoint
                        // choices.
                        val callBack = RequestEmailVerificationCallback(this)
                        // With no branchID the plain endpoint is used. With a branchID the company
                        // variant receives it as an extra argument.
                        if (branchID == null) {
                            ApiService.getInstance()
                                    .registerCustomerByEmail(
                                            token,
                                            Customer.instance!!.authEmail,
                                            CountryCode
                                    )?.enqueue(callBack)
                        } else {
                            ApiService.getInstance()
                                    .registerCustomerByEmailForCompany(
                                            token,
                                            Customer.instance!!.authEmail,
                                            CountryCode,
                                            branchID
                                    )?.enqueue(callBack)
                        }
                    } else {
                        // The invalid input is recorded through nonCrashException, which is passed
                        // the entered text, and is also shown to the user.
                        OtherUtilises.nonCrashException(
                                this@executeLoginAction,
                                Exception("Email address invalid"),
                                getString(R.string.enter_valid_email),
                                binding.edEmail.text.toString()
                        )
                        Dialogs(this@executeLoginAction).ErrorDialog(
                                getString(R.string.sorry),
                                getString(R.string.enter_valid_email),
                                false
                        )
                        binding.btnNextStep.isClickable = true
                        binding.btnNextStep.isEnabled = true
                    }
                } else {
                    // Validity of the phone number is judged by the country picker view, which
                    // also supplies the number with its "+" prefix below.
                    if (binding.edCountryPicker.isValidFullNumber()) {
                        loadingUI()
                        // This is the same keep-or-replace rule as the email path, so a kept
                        // customer that already has an email can gain a mobile here.
                        if (Customer.instance == null
                                || Customer.instance!!.mobile == null && Customer.instance!!.authEmail == null
                                || !isMobileMissing(Customer.instance)
                                && !isAuthEmailMissing(Customer.instance)
                                || Customer.instance!!.token == null
                                || isTokenExpired(Customer.instance)) {
                            Customer.instance = Customer()
                        }
                        Customer.instance!!.mobile =
                                binding.edCountryPicker.fullNumberWithPlus
                        val callBack = RequestPhoneVerificationCallback(this)
                        if (branchID == null) {
                            ApiService.getInstance()
                                    .registerCustomer(
                                            token,
                                            Customer.instance!!.mobile,
                                            CountryCode
                                    )?.enqueue(callBack)
                        } else {
                            ApiService.getInstance()
                                    .registerCustomerByMobileForCompany(
                                            token,
                                            Customer.instance!!.mobile,
                                            CountryCode,
                                            branchID
                                    )?.enqueue(callBack)
                        }
                    } else {
                        OtherUtilises.nonCrashException(
                                this@executeLoginAction,
                                Exception("Please enter valid mobile number."),
                                getString(R.string.enter_valid_mobile_number),
                                binding.edCountryPicker.fullNumberWithPlus
                        )
                        Dialogs(this@executeLoginAction).ErrorDialog(
                                getString(R.string.sorry),
                                getString(R.string.enter_valid_mobile_number),
                                false
                        )
                        binding.btnNextStep.isClickable = true
                        binding.btnNextStep.isEnabled = true
                    }
                }
            }.onFailure { exception ->
                exception.message?.let { Log.e("RECAPTCHA login execute", it) }
                // A failed token request leaves the form as it was and only re-enables the button.
                binding.btnNextStep.isClickable = true
                binding.btnNextStep.isEnabled = true
            }
}
