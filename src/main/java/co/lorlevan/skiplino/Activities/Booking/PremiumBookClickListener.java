/*
 * Handles a tap on the premium book button. When DateUtils gives a positive difference between now
 * and the selected slot's time, the button is hidden and either the subscription dialog opens for
 * an unpaid ticket or the ticket is submitted; otherwise an error dialog shows, the step list is
 * cut back, and a time-selection step is added unless the last remaining step has ID 5.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.content.Context;
import android.view.View;

import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Dialogs.SubscriptionDialog;
import co.lorlevan.skiplino.R;

import java.util.Date;

public class PremiumBookClickListener implements View.OnClickListener {
    
        public final bookingStepsAdapter adapter;
        public final bookingStepsAdapter.bookingStepsHolders holder;
        public final int position;
    
        public PremiumBookClickListener(bookingStepsAdapter adapter, bookingStepsAdapter.bookingStepsHolders holder, int position) {
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
        }
    
        @Override
        public void onClick(View paramView) {

          if (DateUtils.getDifference(new Date(),
              DateUtils.parseDate(adapter.bookingData.selectedTime.getTime())) > 0) {

              holder.btn_book_premium.setVisibility(View.GONE);
              holder.loading.setVisibility(View.VISIBLE);
              if(!adapter.isTicketPaid){
                  new SubscriptionDialog((BookingActivity)adapter.context,"premium_slots_teaser",adapter.bookingData);
                  // The premium button stays hidden here; only the loading indicator is cleared
                  // while the dialog is shown.
                  holder.loading.setVisibility(View.GONE);

              }
              else {
                  adapter.SubmitStep(holder, position);
              }

          } else {
              Context context = adapter.context;
              new Dialogs(context).ErrorDialog(context.getString(R.string.sorry),context.getString(R.string.Cannot_create_ticket_time_slot_not_found),false);
              // Needs position of at least 2: with position 4, subList(0, 3) keeps steps 0 to 2,
              // dropping this step and the one before it, and step 2 is then marked passed.
              adapter.steps = adapter.steps.subList(0, position - 1);

              adapter.steps.get(position - 2).isPass = true;
              adapter.steps.get(position - 2).SelectedOption = position - 2;

              // Only add the time step again when the last step is not already one
              if(adapter.steps.get(adapter.steps.size() - 1).ID==5){
                  adapter.notifyDataSetChanged();
              }
              else {
                  Step.AddSelectTimeStep(adapter.steps, adapter.context);
                  adapter.notifyDataSetChanged();
              }
          }

        }
    }
