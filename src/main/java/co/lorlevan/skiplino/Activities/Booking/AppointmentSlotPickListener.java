/*
 * Finishes the combined date-and-slot booking step: the calendar and the chosen AvailableTime go
 * into the shared booking data, the row shows the date plus the slot text, and the step records
 * the date and option index and is marked passed and collapsed. The next step is a custom-field
 * step when the selected service has mobile field options, otherwise the submit step; when later
 * steps already exist they are cut off first, so a changed slot rebuilds the rest of the flow.
 */
package co.lorlevan.skiplino.Activities.Booking;

import co.lorlevan.skiplino.Models.AvailableTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class AppointmentSlotPickListener implements SelectAllInOneAppointmentStepAdapter.FinishListener {
    
        public final bookingStepsAdapter adapter;
        public final bookingStepsAdapter.bookingStepsHolders holder;
        public final int position;
    
        public AppointmentSlotPickListener(bookingStepsAdapter adapter, bookingStepsAdapter.bookingStepsHolders holder, int position) {
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
        }
    
        @Override
        public void onFinish(Calendar calendar, int selectedOp, String slotDate, AvailableTime availableTime) {
          adapter.bookingData.selectedAppointmentDate = calendar;
          adapter.bookingData.selectedTime = availableTime;
          SimpleDateFormat dateFormat =
              new SimpleDateFormat("yyyy-MM-dd");

          // The date part is formatted with the device's default locale and time zone, then joined
          // to slotDate with a single space.
          holder.selectedOp.setText(dateFormat.format(calendar.getTime()) +
              " " + slotDate);
          dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
          adapter.steps.get(position).isPass = true;
          adapter.steps.get(position).selectedDate = calendar;
          adapter.steps.get(position).SelectedOption = selectedOp;

            adapter.collapseTask(adapter.steps,holder,position,true);
            if (position + 1 == adapter.steps.size()) {
                if(adapter.bookingData.selectedService.getMobileFieldOptions().size()>0)
                Step.AddAddCustomFieldStep(adapter.steps, adapter.context,adapter.bookingData);
                else
                    Step.AddSubmitStep(adapter.steps);
            } else {
                // Truncating to position + 1 entries drops every step after this one, so no
                // earlier custom-field or submit step is kept.
                adapter.steps = adapter.steps.subList(0, position + 1);

                if(adapter.bookingData.selectedService.getMobileFieldOptions().size()>0)
                    Step.AddAddCustomFieldStep(adapter.steps, adapter.context,adapter.bookingData);
                else
                    Step.AddSubmitStep(adapter.steps);
                adapter.notifyDataSetChanged();
            }
        }
    }
