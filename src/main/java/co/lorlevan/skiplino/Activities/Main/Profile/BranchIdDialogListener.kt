/*
 * Handles the OK button of a dialog that asks for a branch ID: a non-blank entry is saved as the
 * sandbox branch in the app configuration and opens the booking screen for that branch, while a
 * blank one shows an error toast and is reported to Crashlytics as an exception together with the
 * current customer's details.
 */
package co.lorlevan.skiplino.Activities.Main.Profile

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.Toast
import co.lorlevan.skiplino.Activities.Booking.BookingActivity
import co.lorlevan.skiplino.CodeHelper.DataStoreHelper
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Customer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BranchIdDialogListener(
    private val text: EditText,
    private val fragment: ProfileFragment
): DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        // The check trims every character up to and including space, so whitespace-only input such
        // as three spaces takes the error branch.
        if (text.text.toString().trim { it <= ' ' }.isNotEmpty()) {

            // The save runs on a background coroutine, and the booking screen below is started
            // straight away without waiting for it.
            CoroutineScope(Dispatchers.IO).launch {
                AppConfiguration.instance.sandBoxBranchId = text.text.toString()
                DataStoreHelper.getDataStore().storeConfiguration(fragment.requireContext())
            }

            fragment.startActivity(
                Intent(fragment.activity, BookingActivity::class.java)
                    .putExtra("Source", "sandbox")// as Sandbox
                    .putExtra("BranchID", text.text.toString())
                    .putExtra("BranchName", "Development")
                    .putExtra("CompanyName", "Custom Branch")
            )
        } else {
            Toast.makeText(
                fragment.activity,
                "User Error: Replace the user and try again!",
                Toast.LENGTH_LONG
            ).show()

            // Missing customer fields are sent as empty strings, so all three keys are set before
            // the exception is recorded.
            FirebaseCrashlytics.getInstance().setCustomKey("UserID", Customer.instance?.name ?: "")
            FirebaseCrashlytics.getInstance().setCustomKey("Email", Customer.instance?.authEmail ?: "")
            FirebaseCrashlytics.getInstance().setCustomKey("PhoneNumber", Customer.instance?.mobile ?: "")
            FirebaseCrashlytics.getInstance().recordException(Exception("User Error: Empty Branch ID"))
        }
    }
}
