package co.lorlevan.skiplino.Activities.Booking;

/**
 * Holds the adapter, the step position and the holder for the not-robot verification step.
 */
public class bookingStepsAdapter$18 implements VerifyNotRobotStepAdapter.FinishListener {
    
        public final bookingStepsAdapter adapter;
        public final int position;
        public final bookingStepsAdapter.bookingStepsHolders holder;
    
        public bookingStepsAdapter$18(bookingStepsAdapter adapter, int position, bookingStepsAdapter.bookingStepsHolders holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }
    }
