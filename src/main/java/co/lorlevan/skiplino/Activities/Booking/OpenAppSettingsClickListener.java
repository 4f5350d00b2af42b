/*
 * Closes the question dialog and opens the system app-details screen for this app, where the user
 * can change its permissions. The package name comes from the adapter's context, and that same
 * context starts the activity.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import co.lorlevan.skiplino.Dialogs.Dialogs;

public class OpenAppSettingsClickListener implements View.OnClickListener {
    public final bookingStepsAdapter this$0;
    public final Dialogs val$QuestionDialog;

    public OpenAppSettingsClickListener(bookingStepsAdapter this$0, Dialogs dialogs) {
        this.this$0 = this$0;
        this.val$QuestionDialog = dialogs;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.val$QuestionDialog.dismissDialog();
        Intent i = new Intent();
        i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Uri.fromParts builds a URI with the "package" scheme, and the settings action reads it
        // to choose which app's details to show.
        i.setData(Uri.fromParts("package", this.this$0.context.getPackageName(), null));
        this.this$0.context.startActivity(i);
    }
}
