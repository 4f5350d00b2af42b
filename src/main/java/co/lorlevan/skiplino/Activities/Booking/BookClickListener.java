/*
 * Handles a tap on the regular book button: when DateUtils reports a positive difference between
 * now and the selected slot's parsed time, the ticket is submitted through the adapter and the
 * button is swapped for a loading indicator; otherwise an error dialog says the time slot was not
 * found and nothing is submitted.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.content.Context;
import android.view.View;

import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.R;

import java.util.Date;

public class BookClickListener implements View.OnClickListener {
    
        public final bookingStepsAdapter adapter;
        public final bookingStepsAdapter.bookingStepsHolders holder;
        public final int position;
    
        public BookClickListener(bookingStepsAdapter adapter, bookingStepsAdapter.bookingStepsHolders holder, int position) {
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
        }
    
        @Override
        public void onClick(View paramView) {

          if (DateUtils.getDifference(new Date(),
              DateUtils.parseDate(adapter.bookingData.selectedTime.getTime())) > 0) {

            adapter.SubmitStep(holder, position);
            // With the button gone only the loading indicator remains, so the row offers no second
            // tap for this booking.
            holder.btn_book.setVisibility(View.GONE);
            holder.loading.setVisibility(View.VISIBLE);
          } else {
            Context context = adapter.context;
            new Dialogs(context).ErrorDialog(context.getString(R.string.sorry),context.getString(R.string.Cannot_create_ticket_time_slot_not_found),false);
          }
        }
    }
