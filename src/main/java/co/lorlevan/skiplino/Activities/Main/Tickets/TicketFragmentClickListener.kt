/*
 * One click handler serves two hosts, and the constructor used decides which. For ProfileFragment,
 * it opens RegistrationActivity to edit the profile and sends the result back to the fragment
 * under request code 1. For RegistrationActivity, it runs the next-step button. It disables the
 * button, rewrites the mobile field as a national number, and then, depending on flags read from
 * the activity at click time, starts one of four email or phone lookups or runs the login action.
 * Each failed input check reports a non-crash exception, shows an error dialog and turns the
 * button back on.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets

import android.content.Intent
import android.view.View

import co.lorlevan.skiplino.Activities.Main.Profile.ProfileFragment
import co.lorlevan.skiplino.Activities.Registration.RegistrationActivity
import co.lorlevan.skiplino.Activities.Registration.executeLoginAction
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TicketFragmentClickListener : View.OnClickListener {

    /**
     * Typed Any, so onClick has to test its runtime type. Only the two constructors assign it, so
     * it always holds a ProfileFragment or a RegistrationActivity.
     */
    private val target: Any

    /**
     * Handles clicks on behalf of the given fragment.
     */
    constructor(fragment: ProfileFragment) {
        target = fragment
    }

    /**
     * Handles clicks on behalf of the given activity.
     */
    constructor(activity: RegistrationActivity) {
        target = activity
    }

    override fun onClick(v: View) {
        when (target) {

            is ProfileFragment -> {
                val fragment: ProfileFragment = target as ProfileFragment
                val editProfileIntent =
                    Intent(fragment.context, RegistrationActivity::class.java)
                // The result of this launch goes to the fragment's own onActivityResult with
                // request code 1, not to its host activity.
                editProfileIntent.putExtra("StartMainScreen", true)
                editProfileIntent.putExtra("Source", "settings")
                fragment.startActivityForResult(editProfileIntent, 1)
            }

            else -> {
                // Reached for any target that is not a ProfileFragment, which the constructors
                // limit to RegistrationActivity.
                val activity: RegistrationActivity = target as RegistrationActivity
                // The button is disabled before any check so repeat taps are ignored; each
                // rejection below turns it back on so the person can correct the entry.
                activity.binding.btnNextStep.isClickable = false
                activity.binding.btnNextStep.isEnabled = false
                // The field is rewritten only when it is visible and holds text. For example, a
                // full number of +441234567 with selected code +44 leaves 1234567.
                if (activity.binding.edMobile.isShown) {
                    // The trim predicate removes spaces and control characters at both ends, so a
                    // field holding only whitespace counts as empty and is left untouched.
                    if (activity.binding.edMobile.text.toString().trim { it <= ' ' }
                            .isNotEmpty()) {
                        activity.binding.edMobile.setText(
                            activity.binding.edCountryPicker.fullNumberWithPlus.trim { it <= ' ' }
                                .replace(
                                    activity.binding.edCountryPicker.selectedCountryCodeWithPlus,
                                    ""
                                )
                        )
                    }
                }
                // verifyOtherMethod takes priority over findCustomerRequired. Any verifyOtherType
                // other than exactly "email" takes the phone route.
                if (activity.verifyOtherMethod) {
                    if (activity.verifyOtherType == "email") {
                        // Only emptiness is tested here, so any non-empty text goes on to the
                        // email check.
                        if (activity.binding.edEmail.text.toString().isNotEmpty()) {
                            // On this path the button stays disabled. Nothing in this handler
                            // turns it back on after the lookup is started.
                            activity.loadingUI()
                            activity.isValidEmailToPierWithCustomer()
                        } else {
                            // The exception is never thrown. It only carries the failure into
                            // nonCrashException together with the shown message and the entered
                            // text.
                            val e = Exception("Email address invalid")
                            val msg = activity.getString(R.string.enter_valid_email)
                            OtherUtilises.nonCrashException(
                                activity,
                                e,
                                msg,
                                activity.binding.edEmail.text.toString()
                            )
                            Dialogs(activity).ErrorDialog(
                                activity.getString(R.string.sorry),
                                activity.getString(R.string.enter_valid_email),
                                false
                            )
                            // Both clickable and enabled are restored, undoing the two lines at
                            // the top of the branch, so the person can fix the entry and tap
                            // again.
                            activity.binding.btnNextStep.isClickable = true
                            activity.binding.btnNextStep.isEnabled = true
                        }
                    } else {
                        // Validity comes from the country picker's full number, not from the
                        // edMobile text rewritten above.
                        if (activity.binding.edCountryPicker.isValidFullNumber) {
                            activity.loadingUI()
                            activity.isValidPhoneToPierWithCustomer()
                        } else {
                            val e = Exception("Please enter valid mobile number.")
                            val msg = activity.getString(R.string.enter_valid_mobile_number)
                            OtherUtilises.nonCrashException(
                                activity,
                                e,
                                msg,
                                activity.binding.edCountryPicker.fullNumberWithPlus
                            )
                            Dialogs(activity).ErrorDialog(
                                activity.getString(R.string.sorry),
                                activity.getString(R.string.enter_valid_mobile_number),
                                false
                            )
                            activity.binding.btnNextStep.isClickable = true
                            activity.binding.btnNextStep.isEnabled = true
                        }
                    }
                } else {
                    // Splits on activity.method as the branch above splits on verifyOtherType. Any
                    // value other than "email" is treated as a phone lookup.
                    if (activity.findCustomerRequired) {
                        if (activity.method == "email") {
                            if (activity.binding.edEmail.text.toString().isNotEmpty()) {
                                activity.loadingUI()
                                activity.findCustomerByEmail()
                            } else {
                                val e = Exception("Email address invalid")
                                val msg = activity.getString(R.string.enter_valid_email)
                                OtherUtilises.nonCrashException(
                                    activity,
                                    e,
                                    msg,
                                    activity.binding.edEmail.text.toString()
                                )
                                Dialogs(activity).ErrorDialog(
                                    activity.getString(R.string.sorry),
                                    activity.getString(R.string.enter_valid_email),
                                    false
                                )
                                activity.binding.btnNextStep.isClickable = true
                                activity.binding.btnNextStep.isEnabled = true
                            }
                        } else {
                            // Uses the same picker-based phone check as the verification path.
                            // Only the lookup started afterwards differs.
                            if (activity.binding.edCountryPicker.isValidFullNumber) {
                                activity.loadingUI()
                                activity.findCustomerByPhone()
                            } else {
                                val e = Exception("Please enter valid mobile number.")
                                val msg = activity.getString(R.string.enter_valid_mobile_number)
                                OtherUtilises.nonCrashException(
                                    activity,
                                    e,
                                    msg,
                                    activity.binding.edCountryPicker.fullNumberWithPlus
                                )
                                Dialogs(activity).ErrorDialog(
                                    activity.getString(R.string.sorry),
                                    activity.getString(R.string.enter_valid_mobile_number),
                                    false
                                )
                                activity.binding.btnNextStep.isClickable = true
                                activity.binding.btnNextStep.isEnabled = true
                            }
                        }
                    } else {
                        // Reached when neither verification nor a customer lookup is needed.
                        // executeLoginAction runs in a new coroutine on the main dispatcher,
                        // onClick returns without waiting for it, and the button is left disabled
                        // here.
                        CoroutineScope(Dispatchers.Main).launch { activity.executeLoginAction() }
                    }
                }
            }
        }
    }
}
