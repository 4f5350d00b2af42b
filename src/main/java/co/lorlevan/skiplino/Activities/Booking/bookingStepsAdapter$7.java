package co.lorlevan.skiplino.Activities.Booking;

/**
 * Finish listener for the custom-field step. Its two request callbacks read the adapter, holder,
 * position and field adapter from it.
 */
public class bookingStepsAdapter$7 implements CustomFieldAdapter.FinishListener {
    
        public final bookingStepsAdapter adapter;
        public final bookingStepsAdapter.bookingStepsHolders holder;
        public final int position;
        public final CustomFieldAdapter rcAdapter;
    
        public bookingStepsAdapter$7(bookingStepsAdapter adapter, bookingStepsAdapter.bookingStepsHolders holder, int position, CustomFieldAdapter rcAdapter) {
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
            this.rcAdapter = rcAdapter;
        }
    }
