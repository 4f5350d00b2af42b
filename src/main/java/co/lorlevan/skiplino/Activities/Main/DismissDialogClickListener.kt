/*
 * Button handler that closes the dialog it holds.
 */
package co.lorlevan.skiplino.Activities.Main

import android.view.View

import co.lorlevan.skiplino.Dialogs.Dialogs

class DismissDialogClickListener(
        val dialogs: Dialogs,
        val classId: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Both branches dismiss the same dialog, so the dialog closes whatever classId holds.
        if (this.classId != 0) {
            this.dialogs.dismissDialog()
        } else {
            this.dialogs.dismissDialog()
        }
    }

}
