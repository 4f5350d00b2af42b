/*
 * Lists services for the service step, each row showing its name, an open or closed box, a
 * virtual-call icon when virtual booking is active, and an info button when there is a timing
 * group or description text. A tap sends the position, the displayed name and the service to
 * finishListener. A ServiceID passed in makes the matching row select itself once after binding,
 * and is then cleared here and on BookingActivity. The info button builds a dialog listing today's
 * working hours in the service's timing-group zone and the description. The owner must set
 * finishListener; the constructor leaves it null.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.Service;
import co.lorlevan.skiplino.Models.TimingGroup;
import co.lorlevan.skiplino.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SelectServiceStepAdapter extends RecyclerView.Adapter {

    public Context context;
    public FinishListener finishListener;
    public List<Service> itemList;
    public int current_step;
    public List<Step> steps;
    /**
     * Id of the service to preselect; null or empty means none.
     */
    public String ServiceID;


    public SelectServiceStepAdapter(Context context, List<Service> itemList, List<Step> steps, int current_step, String ServiceID) {
        this.itemList = itemList;
        this.context = context;
        this.steps = steps;
        this.ServiceID = ServiceID;
        this.current_step = current_step;
        finishListener = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.cell_booking_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new SelectServiceStepAdapter.ViewHolders(layoutView);
        return viewHolder;
    }

    public class ViewHolders extends RecyclerView.ViewHolder {
        public TextView bookName;
        public ImageView selectedTick, isON, info, virtualCall;

        public ViewHolders(View itemView) {
            super(itemView);
            virtualCall = itemView.findViewById(R.id.virtualCall);
            isON = itemView.findViewById(R.id.isON);
            bookName = itemView.findViewById(R.id.imageView);
            selectedTick = itemView.findViewById(R.id.selectedTick);
            info = itemView.findViewById(R.id.info);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolders holders = (ViewHolders) holder;
        holders.setIsRecyclable(false);

        // SelectedOption of -1 means nothing is chosen; only the row at that position is ticked
        // and bold.
        if (steps.get(current_step).SelectedOption == position && steps.get(current_step).SelectedOption != -1) {
            holders.selectedTick.setVisibility(View.VISIBLE);
            holders.bookName.setTypeface(holders.bookName.getTypeface(), Typeface.BOLD);
        }
        // Any exception while reading booking options leaves the virtual-call icon as inflated.
        try {
            if (itemList.get(position).getBookingOptions() != null && itemList.get(position).getBookingOptions().virtual != null && itemList.get(position).getBookingOptions().virtual.active) {
                holders.virtualCall.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignore) {

        }

        // The box is shown on every row; only its drawable depends on isOpen.
        holders.isON.setVisibility(View.VISIBLE);

        if (itemList.get(position).isOpen()) {
            holders.isON.setBackground(context.getResources().getDrawable(R.drawable.ic_box_on));
        } else {
            holders.isON.setBackground(context.getResources().getDrawable(R.drawable.ic_box_off));
        }

        holders.bookName.setText(itemList.get(position).name);
        holders.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finishListener != null) {
                    Service b = itemList.get(position);
                    // The name sent is the label text, which is the service name set just above.
                    finishListener.onFinish(position, holders.bookName.getText().toString(), b);
                    notifyDataSetChanged();
                }
            }
        });
        // Auto-select the service that was passed in, once
        if (ServiceID != null && !ServiceID.isEmpty() && itemList.get(position).id.equals(ServiceID)) {
            if (finishListener != null) {
                // Deferred as in the queue step, so the change notification comes after binding
                // instead of during layout.
                Handler mainHandler = new Handler();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((BookingActivity) context).ServiceID = "";
                        // Clearing both copies makes the id check fail on the rebind from
                        // notifyItemChanged, so the auto-select fires once; the context must be a
                        // BookingActivity.
                        ServiceID = "";
                        Service b = itemList.get(position);

                        finishListener.onFinish(position, holders.bookName.getText().toString(), b);
                        notifyItemChanged(position);
                    }
                });

            }
        }

        // The info button appears when there is a timing group, or a description whose text is
        // non-null.
        if (itemList.get(position).getTimingGroup() != null || (itemList.get(position).getDescription() != null && itemList.get(position).getDescription().getText() != null)) {
            holders.info.setVisibility(View.VISIBLE);
            holders.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Dialogs dialogs = new Dialogs(context);
                    Service service = itemList.get(position);
                    // Tracks whether a slot has been appended yet, so separators go only between
                    // slots.
                    boolean[] first = {true};

                    Dialogs.dialog = new Dialog(dialogs.context);
                    Dialog dialog = Dialogs.dialog;
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.dialog_service_info);
                    // setCanceledOnTouchOutside(true) also turns cancelable back on, so back, an
                    // outside touch and the close button can all close the dialog.
                    dialog.setCanceledOnTouchOutside(true);

                    LinearLayout bookingPeriodView = dialog.findViewById(R.id.bookingPeriodView);
                    LinearLayout descriptionLayout = dialog.findViewById(R.id.descriptionLayout);

                    if (service.getTimingGroup() != null) {
                        bookingPeriodView.setVisibility(View.VISIBLE);
                        TextView bookingHours = dialog.findViewById(R.id.booking_period);
                        // The weekday comes from the device's default zone, not the timing
                        // group's; Locale.US does not change which day DAY_OF_WEEK reports.
                        Calendar calendar = Calendar.getInstance(Locale.US);
                        int day = calendar.get(Calendar.DAY_OF_WEEK);
                        List<TimingGroup.WorkingTime.Base> working = null;
                        switch (day) {
                            case Calendar.SUNDAY:
                                working = service.getTimingGroup().getWorkingTime().getSunday();
                                break;
                            case Calendar.MONDAY:
                                working = service.getTimingGroup().getWorkingTime().getMonday();
                                break;
                            case Calendar.TUESDAY:
                                working = service.getTimingGroup().getWorkingTime().getTuesday();
                                break;
                            case Calendar.WEDNESDAY:
                                working = service.getTimingGroup().getWorkingTime().getWednesday();
                                break;
                            case Calendar.THURSDAY:
                                working = service.getTimingGroup().getWorkingTime().getThursday();
                                break;
                            case Calendar.FRIDAY:
                                working = service.getTimingGroup().getWorkingTime().getFriday();
                                break;
                            case Calendar.SATURDAY:
                                working = service.getTimingGroup().getWorkingTime().getSaturday();
                                break;
                        }
                        // A null list for the day shows "Closed"; an empty list gives empty text.
                        // Two slots s1–e1 and s2–e2 become "s1 - e1", a blank line, then "s2 -
                        // e2"; null slots are skipped without a separator.
                        if (working != null) {
                            StringBuilder builder = new StringBuilder();
                            for (TimingGroup.WorkingTime.Base time : working) {
                                if (time != null) {
                                    if (first[0]) {
                                        first[0] = false;
                                    } else {
                                        builder.append("\n\n");
                                    }
                                    // Start and end are formatted through the timing group's zone
                                    // code.
                                    builder.append(time.getStartBasedOnCompanyTimeZone(service.getTimingGroup().getTimeZone().getCode()));
                                    builder.append(" - ");
                                    builder.append(time.getEndBasedOnCompanyTimeZone(service.getTimingGroup().getTimeZone().getCode()));
                                }
                            }
                            bookingHours.setText(builder);
                        } else {
                            bookingHours.setText("Closed");
                        }
                    } else {
                        bookingPeriodView.setVisibility(View.GONE);
                    }
                    // Only made visible here; without description text the layout keeps its
                    // default visibility.
                    if (service.getDescription() != null && service.getDescription().getText() != null) {
                        descriptionLayout.setVisibility(View.VISIBLE);
                        TextView desc = dialog.findViewById(R.id.lbl_desc);
                        desc.setText(service.getDescription().getText());
                    }
                    RelativeLayout close = dialog.findViewById(R.id.close);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closes through the Dialogs helper, whose static dialog field now
                            // holds this dialog.
                            dialogs.dismissDialog();
                        }
                    });


                    dialog.show();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // One row per service, in itemList order.
        return this.itemList.size();
    }

    public interface FinishListener {
        /**
         * Receives the tapped index, its displayed name and the service.
         */
        void onFinish(int position, String serviceName, Service book);
    }


}
