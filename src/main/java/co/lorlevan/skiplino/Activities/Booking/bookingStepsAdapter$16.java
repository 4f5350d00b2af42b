package co.lorlevan.skiplino.Activities.Booking;

import java.util.List;

/**
 * Keeps the row holder, the transport list and the step position for a select-transport step.
 */
public class bookingStepsAdapter$16 implements SelectTransportStepAdapter.FinishListener {
    public final bookingStepsAdapter this$0;
    public final bookingStepsAdapter.bookingStepsHolders val$holder;
    public final List val$TransportList;
    public final int val$position;

    public bookingStepsAdapter$16(bookingStepsAdapter this$0, bookingStepsAdapter.bookingStepsHolders bookingstepsholders, List list, int i) {
        this.this$0 = this$0;
        this.val$holder = bookingstepsholders;
        this.val$TransportList = list;
        this.val$position = i;
    }
}
