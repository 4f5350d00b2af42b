/*
 * Dialog button handler whose action depends on the constructor used. Built with MainActivity, it
 * closes the dialog and opens the location screen. Built with a CheckInTicketFragment, it opens
 * this app's page in the system settings. classId records which constructor ran.
 */
package co.lorlevan.skiplino.Activities.Main

import android.content.Intent
import android.net.Uri
import android.view.View

import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.CheckInTicketFragment
import co.lorlevan.skiplino.Dialogs.Dialogs

class LocationScreenOrAppSettingsClickListener : View.OnClickListener {

    val classId: Int
    val dialogs: Dialogs
    val target: Any

    constructor(dialogs: Dialogs, mainActivity: MainActivity) {
        this.classId = 0
        target = mainActivity
        this.dialogs = dialogs
    }

    constructor(checkInTicketFragment: CheckInTicketFragment, dialogs: Dialogs) {
        this.classId = 1
        target = checkInTicketFragment
        this.dialogs = dialogs
    }

    override fun onClick(v: View) {
        // classId 1: open the app's system settings page; 0: show the location screen
        if (this.classId != 0) {
            val checkInTicketFragment = target as CheckInTicketFragment
            val intent = Intent()
            // This action with a package: URI opens the details page for this app. If the fragment
            // is detached, its context is null and so is the package name.
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            val context = checkInTicketFragment.context
            intent.data = Uri.fromParts("package", context?.packageName, null)
            // Started from the fragment with request code 2, so the result comes back to the
            // fragment's own onActivityResult.
            checkInTicketFragment.startActivityForResult(intent, 2)
            dialogs.dismissDialog()
        } else {
            // Here the dialog is closed before the location fragment loads, the reverse of the
            // order in the other branch.
            dialogs.dismissDialog()
            val mainActivity = target as MainActivity
            mainActivity.loadLocationFragment()
        }
    }

}
