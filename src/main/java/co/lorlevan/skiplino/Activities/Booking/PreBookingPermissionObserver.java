/*
 * Completes a service pick after the camera and microphone answer arrives on permissionlistenr,
 * for the path that first showed a pre-booking dialog. It reaches the adapter, step position,
 * holder and inner list adapter through the ServicePickListener held by the wrapped
 * PreBookingOkClickListener, and it reads the service, name and index from that click listener. On
 * a true value it clears IsDialogShowed, marks the step passed, records the pick, collapses the
 * step and appends the next step. A false value leaves everything unchanged.
 */
package co.lorlevan.skiplino.Activities.Booking;

import androidx.lifecycle.Observer;

public class PreBookingPermissionObserver implements Observer {
    public final PreBookingOkClickListener this$2;

    public PreBookingPermissionObserver(PreBookingOkClickListener this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void onChanged(Object object) {
        // Precondition: the emitted value is a non-null Boolean; anything else throws at this cast
        // or at unboxing.
        if (((Boolean) object).booleanValue()) {
            // Clearing the flag lets a later service pick show the pre-booking dialog again,
            // because ServicePickListener shows it only while IsDialogShowed is false.
            this.this$2.this$1.this$0.IsDialogShowed = false;
            this.this$2.this$1.this$0.steps.get(this.this$2.this$1.val$position).isPass = true;
            this.this$2.this$1.val$holder.selectedOp.setText(this.this$2.val$selectedItemName);
            this.this$2.this$1.this$0.steps.get(this.this$2.this$1.val$position).SelectedOption = this.this$2.val$pos;
            this.this$2.this$1.this$0.bookingData.selectedService = this.this$2.val$service;
            this.this$2.this$1.this$0.collapseTask(this.this$2.this$1.this$0.steps, this.this$2.this$1.val$holder, this.this$2.this$1.val$position, true);
            this.this$2.this$1.val$rcAdapter.notifyDataSetChanged();
            // This follows the same tail rule as the click path: the appointment step wins over
            // the time step, which wins over transport. A last step gets its successor appended
            // without any cut, for example position 3 of 4 steps.
            if (this.this$2.this$1.val$position + 1 == this.this$2.this$1.this$0.steps.size()) {
                if (this.this$2.val$service.getBookingOptions() != null && this.this$2.val$service.getBookingOptions().appointment != null && this.this$2.val$service.getBookingOptions().appointment.active) {
                    Step.AddSelectAllInOneAppointmentStep(this.this$2.this$1.this$0.steps, this.this$2.this$1.this$0.context);
                    return;
                } else if (this.this$2.val$service.getBookingOptions() != null && this.this$2.val$service.getBookingOptions().virtual != null && this.this$2.val$service.getBookingOptions().virtual.active) {
                    Step.AddSelectTimeStep(this.this$2.this$1.this$0.steps, this.this$2.this$1.this$0.context);
                    return;
                } else {
                    Step.AddSelectTransportStep(this.this$2.this$1.this$0.steps, this.this$2.this$1.this$0.context);
                    return;
                }
            }
            // For a step that is not last, later steps are cut first. For example, position 0
            // keeps only index 0, the new step becomes index 1, and the outer adapter is
            // refreshed.
            this.this$2.this$1.this$0.steps = this.this$2.this$1.this$0.steps.subList(0, this.this$2.this$1.val$position + 1);
            if (this.this$2.val$service.getBookingOptions() != null && this.this$2.val$service.getBookingOptions().appointment != null && this.this$2.val$service.getBookingOptions().appointment.active) {
                Step.AddSelectAllInOneAppointmentStep(this.this$2.this$1.this$0.steps, this.this$2.this$1.this$0.context);
            } else if (this.this$2.val$service.getBookingOptions() != null && this.this$2.val$service.getBookingOptions().virtual != null && this.this$2.val$service.getBookingOptions().virtual.active) {
                Step.AddSelectTimeStep(this.this$2.this$1.this$0.steps, this.this$2.this$1.this$0.context);
            } else {
                Step.AddSelectTransportStep(this.this$2.this$1.this$0.steps, this.this$2.this$1.this$0.context);
            }
            this.this$2.this$1.this$0.notifyDataSetChanged();
        }
    }
}
