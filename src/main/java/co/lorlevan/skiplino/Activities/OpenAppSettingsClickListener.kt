package co.lorlevan.skiplino.Activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View

import co.lorlevan.skiplino.Dialogs.Dialogs

/**
 * "Go to settings": closes the dialog and opens this app's system settings page, where location
 * access can be allowed.
 */
class OpenAppSettingsClickListener(val dialogs: Dialogs, val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View) {
        dialogs.dismissDialog()
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }
}
