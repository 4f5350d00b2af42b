/*
 * Shows a billing error on the UI thread, where PremiumBillingListener.onError posts it: an error
 * dialog with the billing message, the loading indicator hidden and a book button brought back.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.content.Context;
import android.view.View;

import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.R;

public class PremiumBillingErrorRunnable implements Runnable {

        public final PremiumBillingListener billingListener;
        public final String message;

        public PremiumBillingErrorRunnable(PremiumBillingListener billingListener, String message) {
          this.billingListener = billingListener;
          this.message = message;
        }

        @Override
        public void run() {
          Context context = billingListener.adapter.context;
          new Dialogs(context).ErrorDialog(context.getString(R.string.sorry),message,false);
          billingListener.holder.loading.setVisibility(View.GONE);
          // Premium bookings get the premium button back, others the regular one, matching the
          // button hidden when booking started.
          if (billingListener.adapter.bookingData.isPremium) billingListener.holder.btn_book_premium.setVisibility(View.VISIBLE);
          else billingListener.holder.btn_book.setVisibility(View.VISIBLE);
        }
      }
