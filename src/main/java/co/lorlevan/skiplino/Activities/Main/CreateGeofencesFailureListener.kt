/*
 * When geofence registration fails, this asks the user to allow location access from the app
 * settings, unless they declined that prompt before.
 */
package co.lorlevan.skiplino.Activities.Main

import android.preference.PreferenceManager
import android.util.Log

import co.lorlevan.skiplino.Activities.OpenAppSettingsClickListener
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.R

import com.google.android.gms.tasks.OnFailureListener

class CreateGeofencesFailureListener(val activity: MainActivity) : OnFailureListener {
    override fun onFailure(e: Exception) {
        // The flag defaults to false, so the prompt keeps showing until the decline button has
        // stored true.
        val booleanCheck =
                PreferenceManager.getDefaultSharedPreferences(activity)
                        .getBoolean("always_track_disabled", false)

        Log.e("Geofence Permission", booleanCheck.toString())

        // always_track_disabled is set by the decline button (DeclineTrackingOrCancelCheckInClickListener,
        // classId 0), so after declining this prompt is skipped.
        if (!booleanCheck) {
            Log.e("Geofence", "Geofence add Unsuccessfully")

            val dialogs = Dialogs(activity)
            // Both buttons receive this same Dialogs instance. The decline button stores the
            // opt-out flag and dismisses the dialog, and the other button goes to
            // OpenAppSettingsClickListener.
            dialogs.QuestionDialog(
                    activity.getString(R.string.allowLocationPopUpTitle),
                    activity.getString(R.string.allowLocationPopUpMsg),
                    DeclineTrackingOrCancelCheckInClickListener(activity, dialogs),
                    OpenAppSettingsClickListener(dialogs, activity),
                    activity.getString(R.string.goToSettings)
            )

        }
    }

}
