/*
 * Shows one row per transport type in the transport step, each with the type's drawable and label
 * resolved through the Context. The row whose index equals the current step's SelectedOption is
 * ticked and bolded. A click passes the index and the TransportType to finishListener and then
 * rebinds all rows. With no listener assigned, clicks are ignored.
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

import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.R;

import java.util.List;

/**
 * Lists the ways of getting to the branch for the transport step, each with its icon.
 */
public class SelectTransportStepAdapter extends RecyclerView.Adapter {

    public Context context;
    public FinishListener finishListener;
    public List<Ticket.TransportType> itemList;
    public int current_step;
    public List<Step> steps;

    public SelectTransportStepAdapter(Context context, List<Ticket.TransportType> itemList, List<Step> steps, int current_step) {
        this.itemList = itemList;
        this.context = context;
        this.steps = steps;
        this.current_step = current_step;
        finishListener = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.cell_booking_item, parent, false);
        return new ViewHolders(layoutView);
    }

    public class ViewHolders extends RecyclerView.ViewHolder {
        public TextView bookName;
        /**
         * isON is the image view that shows each transport's icon.
         */
        public ImageView selectedTick, isON;

        public ViewHolders(View itemView) {
            super(itemView);
            isON = itemView.findViewById(R.id.isON);
            bookName = itemView.findViewById(R.id.imageView);
            selectedTick = itemView.findViewById(R.id.selectedTick);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolders holders = (ViewHolders) holder;
        // Recycling is off because binding never hides the tick or resets the bold face once they
        // are set.
        holders.setIsRecyclable(false);

        // -1 means nothing has been chosen yet, so it never matches a row index.
        if (steps.get(current_step).SelectedOption == position && steps.get(current_step).SelectedOption != -1) {
            holders.selectedTick.setVisibility(View.VISIBLE);
            holders.bookName.setTypeface(holders.bookName.getTypeface(), Typeface.BOLD);
        }
        // The icon view is made visible on every row, not only the selected one.
        holders.isON.setVisibility(View.VISIBLE);
        holders.isON.setImageDrawable(itemList.get(position).getImage(context));
        holders.bookName.setText(itemList.get(position).getValue(context));
        holders.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finishListener != null) {
                    finishListener.onFinish(position, itemList.get(position));
                    // Redraws every row so the tick moves to the index the listener stored in
                    // SelectedOption.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per entry of itemList; an empty list shows no rows.
        return itemList.size();
    }

    public interface FinishListener {
        void onFinish(int position, Ticket.TransportType transportType);
    }
}
