/*
 * Shows a single checkbox for the not-robot step, drawn checked when the current step is already
 * passed. Ticking it calls finishListener.onFinish with no arguments, and the listener is left to
 * mark the step.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.R;

import java.util.List;

/**
 * Single-cell adapter for the not-robot step: ticking the box passes the step.
 */
public class VerifyNotRobotStepAdapter extends RecyclerView.Adapter {

    public Context context;
    public FinishListener finishListener;
    public List<Step> steps;
    public int current_step;

    public VerifyNotRobotStepAdapter(Context context, List<Step> steps, int current_step) {
        this.context = context;
        this.steps = steps;
        this.current_step = current_step;
        finishListener = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.cell_booking_not_robot, parent, false);
        return new ViewHolders(layoutView);
    }

    public class ViewHolders extends RecyclerView.ViewHolder {
        public CheckBox checkbox;

        public ViewHolders(View itemView) {
            super(itemView);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolders holders = (ViewHolders) holder;
        holders.setIsRecyclable(false);
        // The stored state is applied before the listener is attached in this bind, so restoring a
        // passed step does not call onFinish through the new listener.
        holders.checkbox.setChecked(steps.get(current_step).isPass);
        holders.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Unchecking does nothing: isPass is not cleared here, and nothing fires without a
            // listener.
            if (isChecked && finishListener != null) {
                finishListener.onFinish();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always one row, whatever position is passed to onBindViewHolder.
        return 1;
    }

    public interface FinishListener {
        void onFinish();
    }
}
