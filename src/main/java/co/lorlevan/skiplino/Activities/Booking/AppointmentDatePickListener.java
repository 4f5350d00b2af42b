/*
 * Finishes the date step of the booking list: the picked calendar goes into the shared booking
 * data and onto the step, the row shows it as yyyy-MM-dd, the step is marked passed and collapsed,
 * and a time-selection step follows, replacing any steps after this one.
 */
package co.lorlevan.skiplino.Activities.Booking;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class AppointmentDatePickListener implements SelectAppointmentStepAdapter.FinishListener {
    
        public final bookingStepsAdapter adapter;
        public final bookingStepsAdapter.bookingStepsHolders holder;
        public final int position;
    
        public AppointmentDatePickListener(bookingStepsAdapter adapter, bookingStepsAdapter.bookingStepsHolders holder, int position) {
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
        }
    
        @Override
        public void onFinish(Calendar calendar) {
            adapter.bookingData.selectedAppointmentDate = calendar;
          SimpleDateFormat dateFormat =
              new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // UTC formatting shows the UTC date of the calendar's instant, which can differ from
            // the local date near midnight.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            holder.selectedOp
                .setText(dateFormat.format(calendar.getTime()));
            adapter.steps.get(position).isPass = true;
            adapter.steps.get(position).selectedDate = calendar;
            adapter.collapseTask(adapter.steps,holder,position,true);

            if (position + 1 == adapter.steps.size()) {
                Step.AddSelectTimeStep(adapter.steps, adapter.context);
            } else {
                // Keeps steps 0..position only; with five steps and position 1, steps 2 to 4 are
                // dropped before the time step is added.
                adapter.steps = adapter.steps.subList(0, position + 1);
                adapter.notifyItemInserted(position+1);
                adapter.notifyDataSetChanged();
                Step.AddSelectTimeStep(adapter.steps, adapter.context);
            }
        }
    }
