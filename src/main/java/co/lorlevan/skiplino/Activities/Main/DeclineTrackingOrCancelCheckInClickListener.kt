/*
 * Click handler for two dialogs; which one depends on the constructor used. Built with
 * MainActivity, it records in the default shared preferences that background tracking was declined
 * and when. Built with a CheckInTicketFragment, it closes the dialog and clears the fragment's
 * checked-in flag. classId holds which constructor ran, and onClick branches on it.
 */
package co.lorlevan.skiplino.Activities.Main

import android.preference.PreferenceManager
import android.util.Log
import android.view.View

import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.CheckInTicketFragment
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils
import co.lorlevan.skiplino.Dialogs.Dialogs

import java.util.Date

class DeclineTrackingOrCancelCheckInClickListener : View.OnClickListener {
    /**
     * This is 0 for the MainActivity constructor and 1 for the CheckInTicketFragment one, and
     * target is cast to match.
     */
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
        if (this.classId != 0) {
            val checkInTicketFragment = target as CheckInTicketFragment
            dialogs.dismissDialog()
            // Cancelling leaves the fragment marked as not checked in.
            checkInTicketFragment.checkedIn = false
        } else {
            // Remembers that background tracking was declined and when
            val mainActivity = target as MainActivity
            // The time is formatted with DateUtils.defaultDateFormat, so code that reads
            // permission_disabled_time back must parse it with that same format.
            val calendar: String = DateUtils.defaultDateFormat.format(Date())

            val editor =
                    PreferenceManager.getDefaultSharedPreferences(mainActivity).edit()
                            .putBoolean("always_track_disabled", true)
            // commit() writes synchronously, so the flag is stored before
            // CreateGeofencesFailureListener next reads it.
            editor.commit()

            // This is a second, separate edit; both values go to the same default preferences
            // file.
            val editor1 =
                    PreferenceManager.getDefaultSharedPreferences(mainActivity).edit()
                            .putString("permission_disabled_time", calendar)
            editor1.commit()
            Log.e(
                    "Geofence Permission",
                    PreferenceManager.getDefaultSharedPreferences(mainActivity)
                            .getString("permission_disabled_time", null)
            )

            // The dialog is dismissed only after both values have been committed.
            dialogs.dismissDialog()
        }
    }
}
