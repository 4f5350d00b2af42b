/*
 * Button handler that closes its dialog and then finishes MainActivity, ending that screen.
 */
package co.lorlevan.skiplino.Activities.Main

import android.view.View

import co.lorlevan.skiplino.Dialogs.Dialogs

class DismissAndFinishClickListener(
        val dialogs: Dialogs,
        val activity: MainActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialogs.dismissDialog()
        activity.finish()
    }

}
