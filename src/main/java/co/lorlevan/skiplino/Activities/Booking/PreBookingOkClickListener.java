/*
 * Handles the confirm button of a service's pre-booking dialog. If the service has active virtual
 * booking, the listener requests camera and microphone access and leaves the rest of the pick to
 * PreBookingPermissionObserver. Otherwise it completes the pick at once: it marks the service step
 * passed, stores the chosen index and service in bookingData, collapses the step and appends the
 * next step. The outer ServicePickListener supplies the step position, view holder and inner list
 * adapter. This listener carries the service, dialog, display name and index.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.Service;

public class PreBookingOkClickListener implements View.OnClickListener {
    public final ServicePickListener this$1;
    public final Service val$service;
    public final Dialogs val$dialog;
    public final String val$selectedItemName;
    public final int val$pos;

    public PreBookingOkClickListener(ServicePickListener this$1, Service service, Dialogs dialogs, String str, int i) {
        this.this$1 = this$1;
        this.val$service = service;
        this.val$dialog = dialogs;
        this.val$selectedItemName = str;
        this.val$pos = i;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // A null bookingOptions or a null virtual entry takes the immediate path below, the same
        // as an inactive virtual entry.
        if (this.val$service.getBookingOptions() != null && this.val$service.getBookingOptions().virtual != null && this.val$service.getBookingOptions().virtual.active) {
            this.val$dialog.dismissDialog();
            // Observers left by earlier clicks are dropped first. The cast needs context to be a
            // LifecycleOwner, otherwise it throws ClassCastException.
            this.this$1.this$0.permissionlistenr.removeObservers((LifecycleOwner) this.this$1.this$0.context);
            this.this$1.this$0.allowCameraAndMic();
            // The new observer holds this listener, so when permissionlistenr changes it can reach
            // the same service, index, holder and step position.
            this.this$1.this$0.permissionlistenr.observe((LifecycleOwner) this.this$1.this$0.context, new PreBookingPermissionObserver(this));
            return;
        }
        this.val$dialog.dismissDialog();
        this.this$1.this$0.steps.get(this.this$1.val$position).isPass = true;
        this.this$1.val$holder.selectedOp.setText(this.val$selectedItemName);
        this.this$1.this$0.steps.get(this.this$1.val$position).SelectedOption = this.val$pos;
        this.this$1.this$0.bookingData.selectedService = this.val$service;
        this.this$1.this$0.collapseTask(this.this$1.this$0.steps, this.this$1.val$holder, this.this$1.val$position, true);
        this.this$1.val$rcAdapter.notifyDataSetChanged();
        // If the service step is the last one, the next step is appended in place with nothing
        // cut. For example, with 3 steps and position 2, 2 + 1 == 3.
        if (this.this$1.val$position + 1 == this.this$1.this$0.steps.size()) {
            // Appointment takes priority: a service with both appointment and virtual active gets
            // the all-in-one appointment step, not the time step; with neither active it gets the
            // transport step.
            if (this.val$service.getBookingOptions() != null && this.val$service.getBookingOptions().appointment != null && this.val$service.getBookingOptions().appointment.active) {
                Step.AddSelectAllInOneAppointmentStep(this.this$1.this$0.steps, this.this$1.this$0.context);
                return;
            } else if (this.val$service.getBookingOptions() != null && this.val$service.getBookingOptions().virtual != null && this.val$service.getBookingOptions().virtual.active) {
                Step.AddSelectTimeStep(this.this$1.this$0.steps, this.this$1.this$0.context);
                return;
            } else {
                Step.AddSelectTransportStep(this.this$1.this$0.steps, this.this$1.this$0.context);
                return;
            }
        }
        // Re-picking in an earlier step drops every later step before the new next step is
        // appended. For example, position 1 in 5 steps keeps indices 0 and 1 and adds a new step
        // at index 2; the outer adapter is then refreshed because rows were removed.
        this.this$1.this$0.steps = this.this$1.this$0.steps.subList(0, this.this$1.val$position + 1);
        if (this.val$service.getBookingOptions() != null && this.val$service.getBookingOptions().appointment != null && this.val$service.getBookingOptions().appointment.active) {
            Step.AddSelectAllInOneAppointmentStep(this.this$1.this$0.steps, this.this$1.this$0.context);
        } else if (this.val$service.getBookingOptions() != null && this.val$service.getBookingOptions().virtual != null && this.val$service.getBookingOptions().virtual.active) {
            Step.AddSelectTimeStep(this.this$1.this$0.steps, this.this$1.this$0.context);
        } else {
            Step.AddSelectTransportStep(this.this$1.this$0.steps, this.this$1.this$0.context);
        }
        this.this$1.this$0.notifyDataSetChanged();
    }
}
