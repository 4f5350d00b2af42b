/*
 * Marks the step at position as passed and collapses it, then appends a submit step, either
 * directly when this step is last or after cutting off every later step, in which case the whole
 * adapter is refreshed.
 */
package co.lorlevan.skiplino.Activities.Booking;

/**
 * Passes the not-robot verification step and makes the submit step follow it.
 */
public class NotRobotVerifiedListener implements VerifyNotRobotStepAdapter.FinishListener {
    
        public final bookingStepsAdapter adapter;
        public final int position;
        public final bookingStepsAdapter.bookingStepsHolders holder;
    
        public NotRobotVerifiedListener(bookingStepsAdapter adapter, int position, bookingStepsAdapter.bookingStepsHolders holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onFinish() {
            adapter.steps.get(position).isPass = true;
            adapter.collapseTask(adapter.steps, holder, position, true);
            if (position + 1 == adapter.steps.size()) {
                Step.AddSubmitStep(adapter.steps);
            } else {
                // Example: with position 1 and four steps, indexes 0 and 1 stay, so steps from an
                // earlier pass never sit between this step and the new submit step.
                adapter.steps = adapter.steps.subList(0, position + 1);
                Step.AddSubmitStep(adapter.steps);
                adapter.notifyDataSetChanged();
            }
        }
    }
