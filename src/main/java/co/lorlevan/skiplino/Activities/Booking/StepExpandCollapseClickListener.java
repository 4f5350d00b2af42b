/*
 * One click listener class does two jobs on a booking step, chosen by $r8$classId according to the
 * constructor used: 0 expands the step at f$2 and 1 collapses it. Both constructors take the same
 * adapter, holder and index, only in a different argument order, and that order is what tells them
 * apart.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.view.View;

import java.util.List;

public final class StepExpandCollapseClickListener implements View.OnClickListener {
    /**
     * 0 means expand and 1 means collapse; only the constructors set it.
     */
    public final int $r8$classId;
    public final bookingStepsAdapter f$0;
    public final bookingStepsAdapter.bookingStepsHolders f$1;
    public final int f$2;

    public StepExpandCollapseClickListener(bookingStepsAdapter bookingstepsadapter, int i, bookingStepsAdapter.bookingStepsHolders bookingstepsholders) {
        this.$r8$classId = 1;
        this.f$0 = bookingstepsadapter;
        this.f$2 = i;
        this.f$1 = bookingstepsholders;
    }

    public StepExpandCollapseClickListener(bookingStepsAdapter bookingstepsadapter, bookingStepsAdapter.bookingStepsHolders bookingstepsholders, int i) {
        this.$r8$classId = 0;
        this.f$0 = bookingstepsadapter;
        this.f$1 = bookingstepsholders;
        this.f$2 = i;
    }

    @Override
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0: {
                bookingStepsAdapter adapter = this.f$0;
                bookingStepsAdapter.bookingStepsHolders holders = this.f$1;
                int i = this.f$2;
                adapter.expandTask(adapter.steps, holders, i);
                return;
            }
            default: {
                bookingStepsAdapter adapter = this.f$0;
                int i = this.f$2;
                bookingStepsAdapter.bookingStepsHolders holders = this.f$1;
                // Only a step that was already passed can be collapsed again
                if (adapter.steps.get(i).isPass) {
                    List<Step> steps = adapter.steps;
                    // steps.get(i).isPass is true here, so the last argument is always true,
                    // matching the other collapse calls.
                    adapter.collapseTask(steps, holders, i, steps.get(i).isPass);
                }
                return;
            }
        }
    }
}
