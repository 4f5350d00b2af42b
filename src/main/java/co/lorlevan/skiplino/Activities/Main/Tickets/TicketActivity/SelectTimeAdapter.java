/*
 * Lists time choices for booking and reports the one picked through FinishListener. In appointment
 * mode it shows a single row with a number picker over the availableTime strings and a set button;
 * otherwise it shows one row per AvailableTime with its display text and a premium label. Either
 * way the listener gets the 0-based index, a text and the matching AvailableTime, then the adapter
 * refreshes. The constructor leaves finishListener null, so taps do nothing until a caller assigns
 * it. In appointment mode the string array and the AvailableTime list are read with the same
 * index, so they must be parallel.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Models.AvailableTime;
import co.lorlevan.skiplino.R;

import com.shawnlin.numberpicker.NumberPicker;

import java.util.List;
import java.util.Locale;

/** Uses to handel select time event */
public class SelectTimeAdapter extends RecyclerView.Adapter {
    public String[] availableTime;
    public List<AvailableTime> availableTimeObject;
    public Context context;
    public boolean isAppointment;


    public FinishListener finishListener;

    public interface FinishListener{
        void onFinish(int position, String selectedTime, AvailableTime availableTime);
    }

    public SelectTimeAdapter(Context context, List<AvailableTime> timeSlots, String[] availableTime, boolean isAppointment){
        this.availableTime =availableTime;
        this.availableTimeObject=timeSlots;
        this.context=context;
        this.finishListener=null;
        this.isAppointment=isAppointment;
    }

    @Override
    public int getItemCount() {
        // Appointment mode always has exactly one row holding the picker; list mode has one row
        // per slot.
        return isAppointment ? 1 : availableTimeObject.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolders holders=(ViewHolders) holder;
        holders.setIsRecyclable(false);
        if (isAppointment){
            // The picker is 1-based: with three strings its range is 1 to 3 and value i shows
            // availableTime[i - 1]. With an empty array the picker is left unconfigured.
            if (availableTime.length>0){
                holders.tiemPicker.setMaxValue(availableTime.length);
                holders.tiemPicker.setMinValue(1);
                holders.tiemPicker.setDisplayedValues(availableTime);
            }
            holders.btn_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FinishListener finishListener=SelectTimeAdapter.this.finishListener;
                    if(finishListener!=null){
                        // The picker value is turned back into a 0-based index, e.g. value 2
                        // selects availableTime[1] and availableTimeObject.get(1).
                        finishListener.onFinish(holders.tiemPicker.getValue()-1,availableTime[holders.tiemPicker.getValue()-1], availableTimeObject.get(holders.tiemPicker.getValue()-1));
                        SelectTimeAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }else {
            // The row text is the available_time_slot resource filled with the slot's display time
            // and duration; this same text is later reported as selectedTime.
            holders.bookName.setText(String.format(Locale.getDefault(), context.getResources().getString(R.string.available_time_slot), availableTimeObject.get(position).getDisplayTime(), availableTimeObject.get(position).getDuration(context)));
            holders.btn_set.setVisibility(View.GONE);
            holders.tiemPicker.setVisibility(View.GONE);
            holders.list_item.setVisibility(View.VISIBLE);
            // The premium label is set in both branches so a bound row always matches its own
            // slot.
            if (availableTimeObject.get(position).isPremium()){
                holders.premiumTextView.setVisibility(View.VISIBLE);
            }else {
                holders.premiumTextView.setVisibility(View.GONE);
            }

            holders.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FinishListener finishListener=SelectTimeAdapter.this.finishListener;
                    if(finishListener!=null){
                        // position is the one captured when this row was bound, so the listener
                        // reports the slot shown in that row.
                        finishListener.onFinish(position,holders.bookName.getText().toString(), availableTimeObject.get(position));
                        SelectTimeAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater= LayoutInflater.from(context);
        // Both modes use the same cell layout; onBindViewHolder hides the parts the current mode
        // does not use.
        View view = inflater.inflate(R.layout.cell_ticket_time_spinner,parent,false);

        ViewHolders holders=new ViewHolders(view);
        return holders;
    }

    public class ViewHolders extends RecyclerView.ViewHolder{
        public NumberPicker tiemPicker;
        public Button btn_set;
        public LinearLayout list_item;
        public TextView bookName, premiumTextView;
        public ViewHolders(@NonNull View itemView) {
            super(itemView);
            tiemPicker=itemView.findViewById(R.id.time_picker);
            btn_set=itemView.findViewById(R.id.btn_set);
            list_item=itemView.findViewById(R.id.list_item);
            // The row text view is the one with id imageView in the cell layout.
            bookName=itemView.findViewById(R.id.imageView);
            ImageView imageView=itemView.findViewById(R.id.selectedTick);
            premiumTextView=itemView.findViewById(R.id.premiumTextView);
        }
    }
}
