/*
 * Receives BillingApi results for a premium booking. Only onError and onSuccess act: errors go to
 * PremiumBillingErrorRunnable on the UI thread, and success posts PremiumBillingSuccessRunnable,
 * sets the adapter's isTicketPaid flag and submits the ticket; the other callbacks only log.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.util.Log;

import co.lorlevan.skiplino.CodeHelper.GmsBilling.BillingApi;

public class PremiumBillingListener implements BillingApi.BillingListenerAPI {
    
        public final bookingStepsAdapter adapter;
        public final bookingStepsAdapter.bookingStepsHolders holder;
        public final int position;
    
        public PremiumBillingListener(bookingStepsAdapter adapter, bookingStepsAdapter.bookingStepsHolders holder, int position) {
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
        }
    
        @Override
        public void isSubscribed(boolean b) {
      Log.i("BillingApi", "isSubscribed" + b);
        }
    
        @Override
        public void onError(String s) {
      Log.i("BillingApi", "onError");
      Log.i("BillingApi", s);
      ((BookingActivity)adapter.context).runOnUiThread(
          new PremiumBillingErrorRunnable(this,s));
        }
    
        @Override
        public void onNotSupported() {
      Log.i("BillingApi", "onNotSupported");
        }
    
        @Override
        public void onPending(String s) {
      Log.i("BillingApi", "onPending");
      Log.i("BillingApi", s);
        }
    
        @Override
        public void onSuccess() {
      Log.i("BillingApi", "onSuccess");
      ((BookingActivity)adapter.context).runOnUiThread(
          new PremiumBillingSuccessRunnable(this));

          // The flag is set before submitting, so a later premium tap goes straight to SubmitStep
          // instead of the subscription dialog; both lines run on the thread that delivered
          // onSuccess, not inside runOnUiThread.
          adapter.isTicketPaid = true;
      adapter.SubmitStep(holder, position);
        }
    }
