/*
 * Reacts to a queue being chosen in the queue step. It marks the step passed, stores the chosen
 * index and group in bookingData, shows the group name in the step header, collapses the step and
 * appends a service-selection step.
 */
package co.lorlevan.skiplino.Activities.Booking;

import co.lorlevan.skiplino.Models.GroupOfServices;

public class QueuePickListener implements SelectQueueStepAdapter.FinishListener {
    public final bookingStepsAdapter this$0;
    public final int val$position;
    public final bookingStepsAdapter.bookingStepsHolders val$holder;

    public QueuePickListener(bookingStepsAdapter this$0, int i, bookingStepsAdapter.bookingStepsHolders bookingstepsholders) {
        this.this$0 = this$0;
        this.val$position = i;
        this.val$holder = bookingstepsholders;
    }

    @Override // co.lorlevan.skiplino.Activities.Booking.SelectQueueStepAdapter.FinishListener
    public void onFinish(int pos, GroupOfServices selectedGroup) {
        this.this$0.steps.get(this.val$position).isPass = true;
        this.this$0.steps.get(this.val$position).SelectedOption = pos;
        this.this$0.bookingData.selectedQueue = selectedGroup;
        // The header text comes from groupOfServicesList at pos, not from selectedGroup, so pos
        // must be a valid index into that list.
        this.val$holder.selectedOp.setText(this.this$0.groupOfServicesList.get(pos).name);
        this.this$0.collapseTask(this.this$0.steps, this.val$holder, this.val$position, true);
        if (this.val$position + 1 == this.this$0.steps.size()) {
            Step.AddSelectServiceStep(this.this$0.steps, this.this$0.context);
            return;
        }
        // Choosing again in an earlier step cuts every later step before the service step is
        // added. For example, position 0 of 4 keeps only index 0 and adds the service step at
        // index 1.
        this.this$0.steps = this.this$0.steps.subList(0, this.val$position + 1);
        Step.AddSelectServiceStep(this.this$0.steps, this.this$0.context);
        this.this$0.notifyDataSetChanged();
    }
}
