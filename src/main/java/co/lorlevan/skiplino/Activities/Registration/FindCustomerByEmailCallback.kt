/*
 * Handles the server's reply to a customer lookup by email during registration. It decides whether
 * the user may continue with email verification or must be stopped with an error dialog.
 * onResponse works through the returned FindCustomer flags. An account with a verified phone is
 * refused. An account with only a verified email moves on to email verification. Any other case
 * gets a not-registered message. Every UI step is guarded against a finishing or destroyed
 * activity, because the reply arrives asynchronously.
 */
package co.lorlevan.skiplino.Activities.Registration

import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.FindCustomer
import co.lorlevan.skiplino.Models.RestResponse
import co.lorlevan.skiplino.R
import retrofit2.Call
import retrofit2.Response

/**
 * The callback is bound to a single RegistrationActivity. It reports the request through that
 * activity's registrationUI, dialogs and verification loader.
 */
class FindCustomerByEmailCallback(private val activity: RegistrationActivity) : AuthCallBack<RestResponse<FindCustomer>>() {
    /**
     * A transport failure is always presented as a network problem, whatever the Throwable is. The
     * form is restored first so the user can retry.
     */
    override fun onFailure(t: Throwable?, call: Call<RestResponse<FindCustomer>?>?) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.registrationUI()
            OtherUtilises.nonCrashException(
                activity,
                Exception("No network available, please check your WiFi or Data connection"),
                activity.getString(
                    R.string.No_network_available_please_check_your_WiFi_or_Data_connection
                ),
                call?.request().toString()
            )
            Dialogs(activity).ErrorDialog(
                activity.getString(R.string.sorry),
                activity.getString(
                    R.string.No_network_available_please_check_your_WiFi_or_Data_connection
                ),
                false
            )
        }
    }

    /**
     * checkStatusCode and body come from AuthCallBack. The data payload is force-unwrapped, so a
     * 200 reply with a null body or null data throws.
     */
    override fun onResponse(response: Response<RestResponse<FindCustomer>?>, call: Call<RestResponse<FindCustomer>?>?) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            if (checkStatusCode(200)) {
                val findCustomer = body!!.data
                // isExists false means no account. It gets the same message as an existing account
                // that cannot use email.
                if (findCustomer!!.isExists) {
                    // A customer with a verified phone has to log in by phone
                    if (findCustomer.isHasMobile && findCustomer.isPhoneVerified) {
                        // The phone-login hint is shown only when the email is verified too and a
                        // non-empty mobile is known. Example: a verified phone with a missing
                        // email skips this block and reaches the generic not-registered message
                        // below.
                        if (findCustomer.isHasEmail && findCustomer.isEmailVerified && findCustomer.isHasMobile && findCustomer.isPhoneVerified && findCustomer.mobile != null && findCustomer.mobile!!.isNotEmpty()) {
                            // The activity state is checked again before touching the UI, even
                            // inside the already guarded branch.
                            if (activity.isFinishing || activity.isDestroyed) {
                                return
                            }
                            activity.registrationUI()
                            // The mobile number is formatted into both the logged message and the
                            // dialog through the login_with_phone string.
                            OtherUtilises.nonCrashException(
                                activity,
                                Exception(
                                    "Login with email is no longer available you should" +
                                            " login using the phone number associated with " +
                                            "this account " + findCustomer.mobile
                                ),
                                activity.getString(
                                    R.string.login_with_phone,
                                    findCustomer.mobile
                                ),
                                call?.request().toString()
                            )
                            Dialogs(activity).ErrorDialog(
                                activity.getString(R.string.sorry),
                                activity.getString(
                                    R.string.login_with_phone,
                                    findCustomer.mobile
                                ),
                                false
                            )
                            // This return keeps the generic not-registered dialog below from
                            // showing as a second dialog.
                            return
                        }
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            activity.registrationUI()
                            OtherUtilises.nonCrashException(
                                activity,
                                Exception("There is no user registered with that email."),
                                activity.getString(R.string.no_registered_email),
                                call?.request().toString()
                            )
                            Dialogs(activity).ErrorDialog(
                                activity.getString(R.string.sorry),
                                activity.getString(R.string.no_registered_email),
                                false
                            )
                        }
                    } else if (findCustomer.isHasEmail && findCustomer.isEmailVerified) {
                        // Only here does the flow continue. Verification switches to "email" and
                        // the current method is passed along, so the activity can tell what it
                        // came from.
                        activity.loadVerificationWithRequestChange(
                            "email",
                            activity.verificationConfig,
                            activity.method
                        )
                        // The flag is set after the verification screen loads. It tells the
                        // activity's back handling that the user came here from a method change.
                        activity.onBackGoToOtherMethod = true
                    } else {
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            activity.registrationUI()
                            OtherUtilises.nonCrashException(
                                activity,
                                Exception("There is no user registered with that email."),
                                activity.getString(R.string.no_registered_email),
                                call?.request().toString()
                            )
                            Dialogs(activity).ErrorDialog(
                                activity.getString(R.string.sorry),
                                activity.getString(R.string.no_registered_email),
                                false
                            )
                        }
                    }
                } else {
                    // An unknown email gets the same dialog text as an account whose email cannot
                    // be used for login.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.registrationUI()
                        OtherUtilises.nonCrashException(
                            activity,
                            Exception("There is no user registered with that email."),
                            activity.getString(R.string.no_registered_email),
                            call?.request().toString()
                        )
                        Dialogs(activity).ErrorDialog(
                            activity.getString(R.string.sorry),
                            activity.getString(R.string.no_registered_email),
                            false
                        )
                    }
                }
            } else {
                // Any status other than 200 shows the generic error. Unlike the other error paths,
                // this branch shows the dialog before logging, and it does not call
                // registrationUI.
                Dialogs(activity).ErrorDialog(
                    activity.getString(R.string.sorry),
                    activity.getString(R.string.Unknown_error_occurred_while_processing_your_request),
                    true
                )
                OtherUtilises.nonCrashException(
                    activity,
                    Exception(
                        "Unknown error occurred while processing your request"
                    ),
                    activity.getString(
                        R.string.Unknown_error_occurred_while_processing_your_request
                    ),
                    call?.request().toString()
                )
            }
        }
    }
}
