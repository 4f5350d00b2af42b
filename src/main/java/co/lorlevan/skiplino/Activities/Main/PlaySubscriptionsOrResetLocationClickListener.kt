/*
 * Dialog button handler whose action depends on the constructor used. Built with MainActivity, it
 * opens the Google Play subscriptions page. Built with a CheckInTicketFragment, it drops the
 * user's custom location and returns to MainActivity. classId, 0 or 1, records which constructor
 * ran and selects the branch.
 */
package co.lorlevan.skiplino.Activities.Main

import android.content.Intent
import android.net.Uri
import android.view.View

import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.CheckInTicketFragment
import co.lorlevan.skiplino.CodeHelper.LocationService
import co.lorlevan.skiplino.Dialogs.Dialogs

class PlaySubscriptionsOrResetLocationClickListener : View.OnClickListener {

    val classId: Int
    val target: Any
    val dialogs: Dialogs


    constructor(mainActivity: MainActivity, dialogs: Dialogs) {
        this.classId = 0
        target = mainActivity
        this.dialogs = dialogs
    }


    constructor(dialogs: Dialogs, checkInTicketFragment: CheckInTicketFragment) {
        this.classId = 1
        this.dialogs = dialogs
        target = checkInTicketFragment

    }

    override fun onClick(v: View) {
        // classId 1: drop the custom location and restart MainActivity; 0: open Play subscriptions
        if (this.classId != 0) {
            val checkInTicketFragment = target as CheckInTicketFragment
            // Marks the stored user location as not custom before MainActivity is shown again, so
            // that screen no longer treats it as custom.
            LocationService.userLocation.isCustom = false
            dialogs.dismissDialog()
            // Activities above an existing MainActivity in the task are finished instead of
            // stacking another copy.
            checkInTicketFragment.startActivity(
                    Intent(
                            checkInTicketFragment.context,
                            MainActivity::class.java
                    )
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        } else {
            val mainActivity = target as MainActivity
            // A VIEW intent on a web URL lets the system choose the Play Store or a browser. If no
            // app can handle it, startActivity throws ActivityNotFoundException before the dialog
            // is dismissed.
            mainActivity.startActivity(
                    Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/account/subscriptions")
                    )
            )
            // In this branch the dialog closes only after the launch, while the fragment branch
            // dismisses it before starting MainActivity.
            dialogs.dismissDialog()
        }
    }


}
