package co.lorlevan.skiplino.Activities.Booking;

import android.view.View;

/**
 * Shows the spinner. onSuccess posts this to the UI thread.
 */
public class bookingStepsAdapter$4$1 implements Runnable {

        public final bookingStepsAdapter$4 billingListener;

        public bookingStepsAdapter$4$1(bookingStepsAdapter$4 billingListener) {
          this.billingListener = billingListener;
        }

        @Override
        public void run() {
          billingListener.holder.loading.setVisibility(View.VISIBLE);
        }
      }
