/*
 * Shows one row per available time in the time step, labelled from the parallel displayTimes array
 * and given the premium mark where the slot is premium. A row is ticked and bolded when its index
 * equals the SelectedOption of steps.get(current_step). A click hands the index, label and
 * AvailableTime to finishListener, which records the choice in the wizard. The adapter then
 * rebinds so the tick follows the new SelectedOption. Clicks do nothing until a listener is
 * assigned to the public field.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Models.AvailableTime;
import co.lorlevan.skiplino.R;

import java.util.List;

/**
 * Lists the available times of the selected service for the time step. Premium slots carry the
 * premium mark; choosing one makes the submit step offer the premium booking.
 */
public class SelectTimeStepAdapter extends RecyclerView.Adapter {

    public Context context;
    public FinishListener finishListener;
    public String companyId;
    public List<AvailableTime> availableTimes;
    /**
     * Labels are read by index alongside availableTimes, so this array needs at least as many
     * entries as that list has items.
     */
    public String[] displayTimes;
    public List<Step> steps;
    public int current_step;
    public boolean hasAppointmentStep;
    public bookingData bookingData;

    public SelectTimeStepAdapter(Context context, String companyId, List<AvailableTime> availableTimes, String[] displayTimes, List<Step> steps, int current_step, boolean hasAppointmentStep, bookingData bookingData) {
        this.context = context;
        this.companyId = companyId;
        this.availableTimes = availableTimes;
        this.displayTimes = displayTimes;
        this.steps = steps;
        this.current_step = current_step;
        this.hasAppointmentStep = hasAppointmentStep;
        this.bookingData = bookingData;
        finishListener = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.cell_booking_item, parent, false);
        return new ViewHolders(layoutView);
    }

    public class ViewHolders extends RecyclerView.ViewHolder {
        public TextView bookName;
        public ImageView selectedTick, premium;

        public ViewHolders(View itemView) {
            super(itemView);
            bookName = itemView.findViewById(R.id.imageView);
            selectedTick = itemView.findViewById(R.id.selectedTick);
            premium = itemView.findViewById(R.id.premium);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolders holders = (ViewHolders) holder;
        // Rows are kept out of recycling; the binding below only ever turns the tick, bold face
        // and premium mark on, so each row relies on starting from the inflated layout.
        holders.setIsRecyclable(false);

        // Example: with SelectedOption 2 only the third row gets the tick; -1, the value before
        // any choice, matches no row.
        if (steps.get(current_step).SelectedOption == position && steps.get(current_step).SelectedOption != -1) {
            holders.selectedTick.setVisibility(View.VISIBLE);
            holders.bookName.setTypeface(holders.bookName.getTypeface(), Typeface.BOLD);
        }
        if (availableTimes.get(position).isPremium()) {
            holders.premium.setVisibility(View.VISIBLE);
        }
        holders.bookName.setText(displayTimes[position]);
        holders.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finishListener != null) {
                    // Passes the row's index, its displayTimes label and its AvailableTime;
                    // notifyDataSetChanged then redraws every row against the SelectedOption the
                    // listener has just stored.
                    finishListener.onFinish(position, displayTimes[position], availableTimes.get(position));
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return availableTimes.size();
    }

    public interface FinishListener {
        void onFinish(int Option, String OptionText, AvailableTime mSelectedTime);
    }
}
