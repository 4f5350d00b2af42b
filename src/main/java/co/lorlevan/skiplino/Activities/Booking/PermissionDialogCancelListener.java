/*
 * Click handler that does nothing but dismiss the question dialog it was built with; the adapter
 * passed to the constructor is not stored.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.view.View;

import co.lorlevan.skiplino.Dialogs.Dialogs;

public class PermissionDialogCancelListener implements View.OnClickListener {
    public final Dialogs val$QuestionDialog;

    public PermissionDialogCancelListener(bookingStepsAdapter bookingstepsadapter, Dialogs dialogs) {
        this.val$QuestionDialog = dialogs;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.val$QuestionDialog.dismissDialog();
    }
}
