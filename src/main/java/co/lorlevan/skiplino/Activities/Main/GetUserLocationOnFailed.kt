/*
 * Callback that shows a no-data dialog, built on MainActivity, each time it is invoked.
 */
package co.lorlevan.skiplino.Activities.Main

import co.lorlevan.skiplino.Dialogs.Dialogs

class GetUserLocationOnFailed(
        private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        Dialogs(activity).noDataDialog()
    }

}
