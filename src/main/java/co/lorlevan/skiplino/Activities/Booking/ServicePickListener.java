/*
 * Decides what happens when a service is chosen in the service step. If an active pre-booking
 * dialog has not been shown, it builds a two-button dialog from the service's settings and leaves
 * the pick to PreBookingOkClickListener. If virtual booking is active, it requests camera and
 * microphone access and waits on permissionlistenr through ServicePermissionObserver. Otherwise it
 * records the pick at once: it marks the step passed, stores the index and service in bookingData,
 * collapses the step and appends the next step. All three classes choose that next step by the
 * same rule.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.Service;
import co.lorlevan.skiplino.R;

public class ServicePickListener implements SelectServiceStepAdapter.FinishListener {
    public final bookingStepsAdapter this$0;
    /**
     * Index of the service step in the outer steps list; the later steps are cut at this index.
     */
    public final int val$position;
    public final bookingStepsAdapter.bookingStepsHolders val$holder;
    /**
     * Inner list of services, refreshed after a pick is recorded.
     */
    public final SelectServiceStepAdapter val$rcAdapter;

    public ServicePickListener(bookingStepsAdapter this$0, int i, bookingStepsAdapter.bookingStepsHolders bookingstepsholders, SelectServiceStepAdapter selectServiceStepAdapter) {
        this.this$0 = this$0;
        this.val$position = i;
        this.val$holder = bookingstepsholders;
        this.val$rcAdapter = selectServiceStepAdapter;
    }

    @Override // co.lorlevan.skiplino.Activities.Booking.SelectServiceStepAdapter.FinishListener
    public void onFinish(int pos, final String selectedItemName, final Service service) {
        // Each link of the chain is checked before PreBookingStepLookup.m, which does not check
        // them itself. A missing or inactive pre-booking setting falls through to the virtual
        // check.
        if (!this.this$0.IsDialogShowed && service.getBookingOptions() != null && service.getBookingOptions().getDialog() != null && PreBookingStepLookup.m(service) != null && PreBookingStepLookup.m(service).active) {
            final Dialogs q = new Dialogs(this.this$0.context);
            // Missing button settings fall back to the app's close and ok strings.
            String cancelBtnText = PreBookingStepLookup.m(service).cancelButton != null ? PreBookingStepLookup.m(service).cancelButton.text : this.this$0.context.getResources().getString(R.string.close);
            View.OnClickListener cancelBtnClick = new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    q.dismissDialog();
                }
            };
            String headText = service.name != null ? service.name : null;
            String okBtnText = PreBookingStepLookup.m(service).bookButton != null ? PreBookingStepLookup.m(service).bookButton.text : this.this$0.context.getResources().getString(R.string.ok);
            View.OnClickListener okBtnClick = new PreBookingOkClickListener(this, service, q, selectedItemName, pos);
            // If both buttons are configured and inactive, only an ok button is shown, and it
            // still runs PreBookingOkClickListener. Otherwise a missing or inactive book button
            // drops ok, and a missing or inactive cancel button drops cancel. For example, with
            // book inactive and cancel null, the first test fails on the null cancel and the
            // second drops ok, so only the close button remains.
            if (PreBookingStepLookup.m(service).bookButton != null && !PreBookingStepLookup.m(service).bookButton.active && PreBookingStepLookup.m(service).cancelButton != null && !PreBookingStepLookup.m(service).cancelButton.active) {
                okBtnText = this.this$0.context.getResources().getString(R.string.ok);
                cancelBtnText = null;
                cancelBtnClick = null;
            } else if (PreBookingStepLookup.m(service).bookButton == null || !PreBookingStepLookup.m(service).bookButton.active) {
                okBtnText = null;
                okBtnClick = null;
            } else if (PreBookingStepLookup.m(service).cancelButton == null || !PreBookingStepLookup.m(service).cancelButton.active) {
                cancelBtnText = null;
                cancelBtnClick = null;
            }
            q.CustomDialogWith2Btn(headText, PreBookingStepLookup.m(service).text, cancelBtnClick, cancelBtnText, okBtnClick, okBtnText);
        } else if (service.getBookingOptions() != null && service.getBookingOptions().virtual != null && service.getBookingOptions().virtual.active) {
            // Observers left by earlier picks are dropped first.
            this.this$0.permissionlistenr.removeObservers((LifecycleOwner) this.this$0.context);
            // allowCameraAndMic runs before the observer is added, and the observer completes the
            // pick only when it sees a true value.
            this.this$0.allowCameraAndMic();
            this.this$0.permissionlistenr.observe((LifecycleOwner) this.this$0.context, new ServicePermissionObserver(this, selectedItemName, pos, service));
        } else {
            // This is the immediate path, taken when no dialog is shown and virtual booking is not
            // active.
            this.this$0.IsDialogShowed = false;
            this.this$0.steps.get(this.val$position).isPass = true;
            this.val$holder.selectedOp.setText(selectedItemName);
            this.this$0.steps.get(this.val$position).SelectedOption = pos;
            this.this$0.bookingData.selectedService = service;
            this.this$0.collapseTask(this.this$0.steps, this.val$holder, this.val$position, true);
            this.val$rcAdapter.notifyDataSetChanged();
            // A last step gets its successor appended in place. For example, with 2 steps and
            // position 1, 1 + 1 == 2.
            if (this.val$position + 1 == this.this$0.steps.size()) {
                if (service.getBookingOptions() != null && service.getBookingOptions().appointment != null && service.getBookingOptions().appointment.active) {
                    Step.AddSelectAllInOneAppointmentStep(this.this$0.steps, this.this$0.context);
                } else if (service.getBookingOptions() != null && service.getBookingOptions().virtual != null && service.getBookingOptions().virtual.active) {
                    Step.AddSelectTimeStep(this.this$0.steps, this.this$0.context);
                } else {
                    Step.AddSelectTransportStep(this.this$0.steps, this.this$0.context);
                }
            } else {
                // Later steps are cut before the new step is appended. For example, position 1 of
                // 4 keeps indices 0 and 1 and adds the next step at index 2; the whole outer list
                // is then refreshed.
                this.this$0.steps = this.this$0.steps.subList(0, this.val$position + 1);
                if (service.getBookingOptions() != null && service.getBookingOptions().appointment != null && service.getBookingOptions().appointment.active) {
                    Step.AddSelectAllInOneAppointmentStep(this.this$0.steps, this.this$0.context);
                } else if (service.getBookingOptions() != null && service.getBookingOptions().virtual != null && service.getBookingOptions().virtual.active) {
                    Step.AddSelectTimeStep(this.this$0.steps, this.this$0.context);
                } else {
                    Step.AddSelectTransportStep(this.this$0.steps, this.this$0.context);
                }
                this.this$0.notifyDataSetChanged();
            }
        }
    }
}
