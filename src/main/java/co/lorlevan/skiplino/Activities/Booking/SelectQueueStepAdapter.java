/*
 * Lists queue groups as rows for the queue step and reports a tapped group through a listener.
 * Groups with no services are collapsed to zero size rather than removed, so adapter positions
 * stay equal to itemList indexes. Label, tick and tap handling apply only when the current step's
 * ID is 1. A QueueID passed in makes the matching row select itself once after binding, and that
 * ID is then cleared here and on the hosting BookingActivity. The owner must set finishListener;
 * the constructor leaves it null.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Models.GroupOfServices;
import co.lorlevan.skiplino.R;

import java.util.List;

public class SelectQueueStepAdapter extends RecyclerView.Adapter {

    public Context context;
    public FinishListener finishListener;
    public List<GroupOfServices> itemList;
    public int current_step;
    public List<Step> steps;
    /**
     * Id of the group to preselect; null or empty means none.
     */
    public String QueueID;


    public SelectQueueStepAdapter(Context context, List<GroupOfServices> itemList, List<Step> steps, int current_step, String QueueID) {
        this.itemList = itemList;
        this.context = context;
        this.QueueID = QueueID;
        this.steps = steps;
        this.current_step = current_step;
        finishListener = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.cell_booking_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new SelectQueueStepAdapter.ViewHolders(layoutView);
        return viewHolder;
    }

    public class ViewHolders extends RecyclerView.ViewHolder {
        public TextView bookName;
        public ImageView selectedTick;

        public ViewHolders(View itemView) {
            super(itemView);
            bookName = itemView.findViewById(R.id.imageView);
            selectedTick = itemView.findViewById(R.id.selectedTick);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolders holders = (ViewHolders) holder;
        holders.setIsRecyclable(false);
        // A group with an empty service list gets the hidden, zero-size branch below.
        if (itemList.get(position).getServices().size() != 0) {
            holders.itemView.setVisibility(View.VISIBLE);
            // Explicit wrap-content params here pair with the 0×0 params of the hidden branch, so
            // every row gets params set on bind.
            holders.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // When the current step's ID isn't 1, a non-empty row keeps its inflated contents and
            // gets no tap handler.
            if (steps.get(current_step).ID == 1) {
                // SelectedOption of -1 means nothing is chosen; otherwise only the row at that
                // position is ticked and bold, e.g. 2 marks only the third row.
                if (steps.get(current_step).SelectedOption == position && steps.get(current_step).SelectedOption != -1) {
                    holders.selectedTick.setVisibility(View.VISIBLE);
                    holders.bookName.setTypeface(holders.bookName.getTypeface(), Typeface.BOLD);
                }

                holders.bookName.setText(itemList.get(position).name);
                holders.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finishListener != null) {
                            GroupOfServices b = itemList.get(position);
                            // Passes position and group, then rebinds every row so the tick
                            // follows whatever the listener stored.
                            finishListener.onFinish(position, b);
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            // Auto-select the queue that was passed in, once
            if (QueueID != null && !QueueID.isEmpty() && itemList.get(position).id.equals(QueueID)) {
                // If no listener is set at this bind, the auto-select is skipped for this bind.
                if (finishListener != null) {
                    // The Handler uses the binding thread's looper; posting defers the selection
                    // until binding ends, since RecyclerView rejects change notifications while it
                    // is laying out.
                    Handler mainHandler = new Handler();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((BookingActivity) context).QueueID = "";
                            // Clearing both copies makes the id check fail on the rebind that
                            // notifyItemChanged triggers, so the auto-select fires once. The cast
                            // requires the context to be a BookingActivity.
                            QueueID = "";
                            GroupOfServices b = itemList.get(position);
                            finishListener.onFinish(position, b);
                            notifyItemChanged(position);
                        }
                    });

                }
            }
        } else {
            holders.itemView.setVisibility(View.GONE);
            // Zero-size params make the hidden row take no space in the list.
            holders.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }

    }

    @Override
    public int getItemCount() {
        // Counts hidden empty groups too, keeping positions aligned with itemList.
        return this.itemList.size();
    }

    public interface FinishListener {
        /**
         * Receives the tapped group and its index in itemList.
         */
        void onFinish(int position, GroupOfServices book);
    }


}
