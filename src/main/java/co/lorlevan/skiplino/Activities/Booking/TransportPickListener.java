/*
 * Applies a transport choice made in a transport step. It marks the step passed, stores the option
 * and the TransportType in bookingData, shows the label and collapses the row. It then makes a
 * select-time step follow the transport step.
 */
package co.lorlevan.skiplino.Activities.Booking;

import co.lorlevan.skiplino.Models.Ticket;

import java.util.List;

/**
 * Records the transport chosen in a select-transport step and makes a select-time step follow it.
 */
public class TransportPickListener implements SelectTransportStepAdapter.FinishListener {
    public final bookingStepsAdapter this$0;
    public final bookingStepsAdapter.bookingStepsHolders val$holder;
    public final List val$TransportList;
    public final int val$position;

    public TransportPickListener(bookingStepsAdapter this$0, bookingStepsAdapter.bookingStepsHolders bookingstepsholders, List list, int i) {
        this.this$0 = this$0;
        this.val$holder = bookingstepsholders;
        this.val$TransportList = list;
        this.val$position = i;
    }

    @Override // co.lorlevan.skiplino.Activities.Booking.SelectTransportStepAdapter.FinishListener
    public void onFinish(int pos, Ticket.TransportType transportType) {
        this.this$0.steps.get(this.val$position).isPass = true;
        this.this$0.steps.get(this.val$position).SelectedOption = pos;
        this.this$0.bookingData.SelectedTransportType = transportType;
        // The shown label is read from val$TransportList at pos, so that list must index the same
        // rows as the inner adapter.
        this.val$holder.selectedOp.setText(((Ticket.TransportType) this.val$TransportList.get(pos)).getValue(this.this$0.context));
        this.this$0.collapseTask(this.this$0.steps, this.val$holder, this.val$position, true);
        // When this is the last step, the time step is appended and the method returns without
        // truncating.
        if (this.val$position + 1 == this.this$0.steps.size()) {
            Step.AddSelectTimeStep(this.this$0.steps, this.this$0.context);
            return;
        }
        // A new transport changes the travel times, so the steps after it are chosen again.
        this.this$0.steps = this.this$0.steps.subList(0, this.val$position + 1);
        Step.AddSelectTimeStep(this.this$0.steps, this.this$0.context);
        this.this$0.notifyDataSetChanged();
    }
}
