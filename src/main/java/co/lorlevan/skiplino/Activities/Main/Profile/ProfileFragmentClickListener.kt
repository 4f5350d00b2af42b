/*
 * Builds one click listener per profile action. The ProfileFragment that creates it fixes classId,
 * and each click runs the matching branch against that fragment. Branches 1 to 3 act at once.
 * Branches 4 and 5 only build an input dialog, and its OK button does the work later. A classId
 * outside 1 to 5 makes a click do nothing.
 */
package co.lorlevan.skiplino.Activities.Main.Profile

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText

import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.Dialogs.SubscriptionDialog
import co.lorlevan.skiplino.StaticData.SingleCompanyMode

/**
 * The profile screen's own actions, picked by classId: 1 log out (the warning dialog's logout
 * button), 2 edit profile, 3 upgrade to premium, 4 custom booking by branch id (developer tools),
 * 5 single-company mode (developer tools).
 */
class ProfileFragmentClickListener(private val fragment: ProfileFragment, private val classId: Int) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (classId) {
            1 -> fragment.logout()
            2 -> {
                val intent = Intent(fragment.activity, EditProfileActivity::class.java)
                intent.putExtra("EventSource", "profile")
                fragment.startActivity(intent)
            }
            // requireActivity throws if the fragment is no longer attached, unlike
            // fragment.activity in branch 2, which may be null.
            3 -> SubscriptionDialog(fragment.requireActivity(), "settings", null)
            4 -> {
                // The EditText is built from this click's context, so each dialog gets a fresh,
                // empty input.
                val text = EditText(fragment.context)
                AlertDialog.Builder(fragment.context)
                    .setTitle("Custom booking")
                    .setMessage("Enter the branch ID")
                    .setView(text)
                    .setPositiveButton("OK", BranchIdDialogListener(text, fragment))
                    .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
                    .show()
            }
            5 -> {
                val text = EditText(fragment.context)
                // The input is prefilled with the current company ID, so pressing OK without edits
                // keeps the mode as it is.
                text.setText(SingleCompanyMode.CompanyID)
                AlertDialog.Builder(fragment.context)
                    .setTitle("Single company mode")
                    .setMessage("Enter the company ID, or leave it empty to leave the mode")
                    .setView(text)
                    .setPositiveButton("OK") { dialog, _ ->
                        val id = text.text.toString().trim { it <= ' ' }
                        // Input that is blank after trimming, e.g. "  ", turns the mode off with
                        // null. Any other input is stored trimmed, so " 42 " becomes "42".
                        SingleCompanyMode.CompanyID = if (id.isEmpty()) null else id
                        dialog.dismiss()
                        val intent = Intent(fragment.requireContext(), SplashActivity::class.java)
                        // NEW_TASK with CLEAR_TASK drops every activity in the task, so
                        // SplashActivity starts over and reloads with the new mode instead of
                        // going back to screens built under the old one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                        fragment.requireContext().startActivity(intent)
                    }
                    .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
                    .show()
            }
        }
    }
}
