/*
 * Function object that opens the no-data dialog for the given MainActivity when invoked.
 */
package co.lorlevan.skiplino.Activities.Main

import co.lorlevan.skiplino.Dialogs.Dialogs

class NoDataDialogAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        Dialogs(activity).noDataDialog()
    }
}
