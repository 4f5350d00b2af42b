/*
 * Completes a service pick that waited for camera and microphone permission. ServicePickListener
 * registers it on permissionlistenr after allowCameraAndMic, when the service has active virtual
 * booking and no pre-booking dialog is shown. When a true value arrives, it clears IsDialogShowed,
 * marks the step passed, stores the index and service, collapses the step, refreshes the inner
 * service list and appends the next step. A false value changes nothing, so the step stays open.
 */
package co.lorlevan.skiplino.Activities.Booking;

import androidx.lifecycle.Observer;

import co.lorlevan.skiplino.Models.Service;

public class ServicePermissionObserver implements Observer {
    public final ServicePickListener this$1;
    public final String val$selectedItemName;
    public final int val$pos;
    public final Service val$service;

    public ServicePermissionObserver(ServicePickListener this$1, String str, int i, Service service) {
        this.this$1 = this$1;
        this.val$selectedItemName = str;
        this.val$pos = i;
        this.val$service = service;
    }

    @Override
    public void onChanged(Object object) {
        if (((Boolean) object).booleanValue()) {
            this.this$1.this$0.IsDialogShowed = false;
            this.this$1.this$0.steps.get(this.this$1.val$position).isPass = true;
            this.this$1.val$holder.selectedOp.setText(this.val$selectedItemName);
            this.this$1.this$0.steps.get(this.this$1.val$position).SelectedOption = this.val$pos;
            this.this$1.this$0.bookingData.selectedService = this.val$service;
            this.this$1.this$0.collapseTask(this.this$1.this$0.steps, this.this$1.val$holder, this.this$1.val$position, true);
            // This refreshes the inner service list. The outer adapter gets notifyDataSetChanged
            // only on the cut path below.
            this.this$1.val$rcAdapter.notifyDataSetChanged();
            if (this.this$1.val$position + 1 == this.this$1.this$0.steps.size()) {
                // The next step is the all-in-one appointment step when appointment is active.
                // Otherwise it is the time step when virtual is active, which holds on this path
                // because registration required it. Only after both checks does it fall back to
                // transport.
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
            // A pick in a step that is not last discards the steps after it. For example, position
            // 2 of 6 keeps indices 0 to 2 and then appends one step at index 3.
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
}
