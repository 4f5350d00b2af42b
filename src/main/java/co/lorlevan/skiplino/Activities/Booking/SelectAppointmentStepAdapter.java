/*
 * Shows one date-picker cell for choosing an appointment day and hands the picked day to a
 * listener. Binding restores any date already stored on the current step, bounds the picker by the
 * appointment's start and optional end shifted into the timing group's zone, and wires the select
 * button. The constructor leaves finishListener null, so the owner must assign it; until then taps
 * do nothing. The steps list is kept by reference and read at index current_step.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Models.Service;
import co.lorlevan.skiplino.Models.TimingGroup;
import co.lorlevan.skiplino.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class SelectAppointmentStepAdapter extends RecyclerView.Adapter {

    public Context context;
    public FinishListener finishListener;
    public Service.Appointment appointment;
    public TimingGroup timingGroup;
    /**
     * Index into steps of the step this cell edits; only its selected date is read here.
     */
    public int current_step;
    public List<Step> steps;


    public SelectAppointmentStepAdapter(Context context, Service.Appointment appointment, TimingGroup timingGroup, List<Step> steps, int current_step) {
        this.context = context;
        this.steps = steps;
        this.current_step = current_step;
        finishListener = null;
        this.appointment = appointment;
        this.timingGroup = timingGroup;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.cell_booking_date_spinner, parent, false);
        RecyclerView.ViewHolder viewHolder = new SelectAppointmentStepAdapter.ViewHolders(layoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolders holders = (ViewHolders) holder;
        // Keeps this holder out of RecyclerView's reuse pool, so each bind works on a view nobody
        // else has configured.
        holders.setIsRecyclable(false);

        // With no earlier choice the picker keeps its own initial date.
        if (steps.get(current_step).getSelectedDate() != null) {
            holders.datePicker.updateDate(steps.get(current_step).getSelectedDate().get(Calendar.YEAR),
                    steps.get(current_step).getSelectedDate().get(Calendar.MONTH),
                    steps.get(current_step).getSelectedDate().get(Calendar.DATE));
        }
        // Adds the group zone's raw offset and subtracts the device's, so the group's wall-clock
        // start appears as the same wall-clock time on the device. Example: start 21:00 UTC on day
        // 1, group UTC+3, device UTC+0 gives 00:00 on day 2, so day 2 is the earliest pickable
        // day. Raw offsets ignore daylight saving.
        holders.datePicker.setMinDate(appointment.getStart().getTime() + TimeZone.getTimeZone(timingGroup.getTimeZone().getCode()).getRawOffset() - TimeZone.getDefault().getRawOffset());
        try {
            // A null end leaves the picker with no upper bound.
            if (appointment.getEnd() != null)
                holders.datePicker.setMaxDate(appointment.getEnd().getTime() + TimeZone.getTimeZone(timingGroup.getTimeZone().getCode()).getRawOffset() - TimeZone.getDefault().getRawOffset());
        } catch (IllegalArgumentException e) {
            // Retry with the end moved forward by one second
            try {
                // If this retry throws as well, the picker ends up with only the minimum set.
                if (appointment.getEnd() != null)
                    holders.datePicker.setMaxDate(appointment.getEnd().getTime() + 1000 + TimeZone.getTimeZone(timingGroup.getTimeZone().getCode()).getRawOffset() - TimeZone.getDefault().getRawOffset());
            } catch (Exception ex) {
            }
        }
        holders.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finishListener != null) {
                    // Reads the picked year, month and day into calendar fields, then switches the
                    // zone to UTC before the listener receives it.
                    Calendar calendar = new GregorianCalendar(holders.datePicker.getYear(), holders.datePicker.getMonth(), holders.datePicker.getDayOfMonth());
                    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                    finishListener.onFinish(calendar);
                    // Rebinds the cell so it shows whatever date the listener stored on the step.
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Always exactly one cell, whatever the step data holds.
        return 1;
    }

    public class ViewHolders extends RecyclerView.ViewHolder {

        public DatePicker datePicker;
        public Button select;

        public ViewHolders(View itemView) {
            super(itemView);
            datePicker = itemView.findViewById(R.id.datePicker);
            select = itemView.findViewById(R.id.btn_set);
        }
    }

    /**
     * Receives the picked day when the select button is tapped.
     */
    public interface FinishListener {
        void onFinish(Calendar date);
    }
}
