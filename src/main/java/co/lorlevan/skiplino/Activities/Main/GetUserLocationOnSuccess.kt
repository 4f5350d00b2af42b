/*
 * Callback that also shows the no-data dialog on MainActivity each time it runs.
 */
package co.lorlevan.skiplino.Activities.Main

import co.lorlevan.skiplino.Dialogs.Dialogs

class GetUserLocationOnSuccess(
        private val activity: MainActivity
) : () -> Unit {

    override fun invoke() {
        Dialogs(activity).noDataDialog()
    }

}
