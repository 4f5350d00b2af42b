/*
 * Makes the loading spinner visible in the step holder that the billing listener carries. It
 * changes no step data and hides no button.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.view.View;

/**
 * Shows the spinner. onSuccess posts this to the UI thread.
 */
public class PremiumBillingSuccessRunnable implements Runnable {

        public final PremiumBillingListener billingListener;

        public PremiumBillingSuccessRunnable(PremiumBillingListener billingListener) {
          this.billingListener = billingListener;
        }

        @Override
        public void run() {
          billingListener.holder.loading.setVisibility(View.VISIBLE);
        }
      }
