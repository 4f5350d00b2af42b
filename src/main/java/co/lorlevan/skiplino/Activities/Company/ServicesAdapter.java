/*
 * Shows a branch's bookable items as a RecyclerView list and starts BookingActivity when a row's
 * booking button is tapped. When the branch has more than one queue, each row is a queue; with
 * exactly one queue, each row is one of that queue's services. onCreateViewHolder picks the cell
 * layout from the branch's shape, and onBindViewHolder repeats the same test so its holder casts
 * match. Service rows can open a pre-booking dialog before booking, and rows built from
 * cell_service also show a description, today's booking hours and a collapsible more-info section.
 * The booking button gets a green video-camera look for virtual branches and a primary-colour tint
 * in single-company mode.
 */
package co.lorlevan.skiplino.Activities.Company;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Activities.Booking.BookingActivity;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.Branch;
import co.lorlevan.skiplino.Models.Service;
import co.lorlevan.skiplino.Models.Theme;
import co.lorlevan.skiplino.Models.TimingGroup;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.SingleCompanyMode;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * No getItemViewType override exists, so every row shares one view type and all holders have the
 * same class. That class comes from the branch as a whole, not from the row. onBindViewHolder's
 * casts therefore depend on it making the same queue-count and first-service test that
 * onCreateViewHolder made.
 */
public class ServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Branch whose queues and services drive the row count, the choice of cell and every bound
     * value. All methods read it directly, so replacing it only changes the visible rows once
     * RecyclerView is told to refresh.
     */
    public Branch branch;
    /**
     * Used to inflate cells, read drawables and strings, build Dialogs and start BookingActivity
     * from click handlers.
     */
    public Context context;

    public ServicesAdapter(Context context, Branch branch) {
        this.context = context;
        this.branch = branch;
    }

    /**
     * Holder for the cell_queue layout, which has only a name and a booking button. It serves both
     * queue rows and single-queue service rows whose first service has no timing group.
     */
    public class queueViewHolders extends RecyclerView.ViewHolder {
        public TextView service_name;
        public Button btn_booking;

        public queueViewHolders(View itemView) {
            super(itemView);
            service_name = itemView.findViewById(R.id.service_name);
            btn_booking = itemView.findViewById(R.id.btn_booking);
        }
    }

    /**
     * Holder for the cell_service layout. It adds a description block, a label for today's booking
     * hours and a more-info section that an arrow button expands and collapses.
     */
    public class serviceViewHolders extends RecyclerView.ViewHolder {
        public TextView lbl_more_info,service_name,booking_period;
        public ImageView arrow;
        public Button btn_booking;
        public LinearLayout show_more_info,more_info_layout,descriptionLayout;
        public TextView lbl_desc;

        public serviceViewHolders(View itemView) {
            super(itemView);
            service_name = itemView.findViewById(R.id.service_name);
            btn_booking = itemView.findViewById(R.id.btn_booking);
            arrow = itemView.findViewById(R.id.arrow);
            more_info_layout = itemView.findViewById(R.id.more_info_layout);
            show_more_info = itemView.findViewById(R.id.show_more_info);
            lbl_more_info = itemView.findViewById(R.id.lbl_more_info);
            descriptionLayout = itemView.findViewById(R.id.descriptionLayout);
            lbl_desc = itemView.findViewById(R.id.lbl_desc);
            booking_period = itemView.findViewById(R.id.booking_period);
        }
    }

    /**
     * Tints the booking button's current background with the theme's primary colour, using
     * SRC_ATOP so that only the drawn button pixels take the colour. It does nothing when the
     * theme, its colours or the primary colour is null. Only queueViewHolders are accepted, so
     * cell_service rows are never tinted.
     */
    public void ApplyTheme(ServicesAdapter.queueViewHolders holders) {
        Theme theme = SingleCompanyMode.theme;
        if (theme != null && theme.getColors() != null) {
            if (theme.getColors().getPrimaryColor() != null) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                // Nothing here catches that, so a bad theme colour fails the bind.
                holders.btn_booking.getBackground().setColorFilter(Color.parseColor(theme.getColors().getPrimaryColor()), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null branch or a null queue list gives an empty list, which means onCreateViewHolder
        // and onBindViewHolder are never reached in that case.
        if (branch != null && branch.getQueues() != null) {
            // With one queue, the rows are that queue's services. For example, a queue with 4
            // services gives 4 rows.
            if (branch.getQueues().size() == 1) {
                try {
                    return branch.getQueues().get(0).getServices().size();
                } catch (Exception ex) {
                    // Covers a null service list or a null first queue, both of which would throw
                    // on the line above.
                    return 0;
                }
            } else {
                // More than one queue gives one row per queue, for example 3 queues give 3 rows.
                // Zero queues also lands here and gives 0 rows.
                return branch.getQueues().size();
            }
        } else {
            return 0;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Three row kinds are bound. First, queue rows when the branch has several queues. Second,
        // plain service rows on cell_queue. Third, full service rows on cell_service.
        if (branch.getQueues().size() > 1) {
            final queueViewHolders holders = (queueViewHolders) holder;

            // A virtual branch with active set swaps the button background for a green shape and
            // adds a video-camera icon. This runs before ApplyTheme, so in single-company mode the
            // tint is laid over the green shape.
            if (branch.virtual != null && branch.virtual.active){
                holders.btn_booking.setBackground(context.getDrawable(R.drawable.button_shape_green));
                Drawable img = context.getResources().getDrawable(R.drawable.ic_video_camera);
                // Under right-to-left layout the icon goes in the right slot, so it stays at the
                // leading edge of the button text. Otherwise it goes in the left slot.
                if (OtherUtilises.checkRTL(context)){
                    img.setBounds( 150, 0, 150, 0 );
                    holders.btn_booking.setCompoundDrawablesWithIntrinsicBounds( null, null, img, null );
                }else {
                    img.setBounds( 150, 0, 150, 0 );
                    holders.btn_booking.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null );
                }
            }

            // A queue whose service list is empty (not null) has its row collapsed. Zero-size
            // layout params are needed as well as GONE, so that the row takes no space in the
            // RecyclerView.
            if (branch.getQueues().get(position).getServices() != null && branch.getQueues().get(position).getServices().size() == 0){
                holders.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                holders.itemView.setVisibility(View.GONE);
            }

            holders.service_name.setText(branch.getQueues().get(position).name);
            // The listener captures the bind-time position and reads the queue from branch again
            // at click time. If branch changes between bind and click, the tap follows the new
            // list's entry at that index.
            holders.btn_booking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BookingActivity.class);
                    intent.putExtra("Source", "company");
                    intent.putExtra("BranchID", branch.id);
                    // Queue rows pass QueueID but no ServiceID, so BookingActivity receives no
                    // service for this launch.
                    intent.putExtra("QueueID", branch.getQueues().get(position).id);
                    intent.putExtra("BranchName", branch.name);
                    intent.putExtra("CompanyName", branch.getCompany().name);
                    intent.putExtra("CompanyLogo", branch.getCompany().getLogo());
                    context.startActivity(intent);
                }
            });

            // Theming only happens when a single-company ID is set. The theme itself comes from
            // SingleCompanyMode.theme.
            if (SingleCompanyMode.CompanyID != null) {
                ApplyTheme(holders);
            }
        } else {
            // Same test as onCreateViewHolder uses for cell_queue: one queue, a non-empty service
            // list, and a first service with no timing group. The first service's timing group
            // decides the layout for every row, even when later services differ.
            if (!branch.getQueues().isEmpty() && !branch.getQueues().get(0).getServices().isEmpty() && !(branch.getQueues().get(0).getServices().get(0).getTimingGroup() != null)) {
                final ServicesAdapter.queueViewHolders holders = (ServicesAdapter.queueViewHolders) holder;

                if (branch.virtual != null && branch.virtual.active){
                    holders.btn_booking.setBackground(context.getDrawable(R.drawable.button_shape_green));
                    Drawable img = context.getResources().getDrawable(R.drawable.ic_video_camera);
                    if (OtherUtilises.checkRTL(context)){
                        img.setBounds( 150, 0, 150, 0 );
                        holders.btn_booking.setCompoundDrawablesWithIntrinsicBounds( null, null, img, null );
                    }else {
                        img.setBounds( 150, 0, 150, 0 );
                        holders.btn_booking.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null );
                    }
                }

                if (branch.getQueues().get(0).getServices() != null && branch.getQueues().get(0).getServices().size() == 0) {
                    holders.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                    holders.itemView.setVisibility(View.GONE);
                }

                // Each row here is the service at this position in the only queue, shown by name
                // only, with no hours or description.
                holders.service_name.setText(branch.getQueues().get(0).getServices().get(position).name);

                holders.btn_booking.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a pre-booking dialog only when the service's booking options,
                        // dialog and preBooking are all present and preBooking is active.
                        // Otherwise the else branch books directly with the same extras.
                        if (branch.getQueues().get(0).getServices().get(position).getBookingOptions() != null && branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog() != null && branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking() != null && branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().active) {
                            Dialogs dialog = new Dialogs(context);
                            String cancelBtnText;
                            // Cancel label comes from the configured cancel button's text, or
                            // falls back to the localized close string when no cancel button is
                            // configured.
                            if (branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().cancelButton != null){
                                cancelBtnText = branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().cancelButton.text;
                            }else{
                                cancelBtnText = context.getResources().getString(R.string.close);
                            }


                            // Cancel only dismisses the dialog and starts nothing.
                            View.OnClickListener cancelClick = view -> dialog.dismissDialog();

                            // Title stays null when the service has no name, and that null is
                            // passed straight to the dialog.
                            String titleText = null;
                            if (branch.getQueues().get(0).getServices().get(position).name != null){
                                titleText = branch.getQueues().get(0).getServices().get(position).name;
                            }

                            // The confirm action dismisses the dialog first, then starts
                            // BookingActivity with both QueueID and ServiceID of the service at
                            // this position.
                            View.OnClickListener okClick = view -> {
                                dialog.dismissDialog();

                                Intent intent = new Intent(context, BookingActivity.class);
                                intent.putExtra("Source", "company");
                                intent.putExtra("BranchID", branch.id);
                                intent.putExtra("ServiceID", branch.getQueues().get(0).getServices().get(position).id);
                                intent.putExtra("QueueID", branch.getQueues().get(0).id);
                                intent.putExtra("BranchName", branch.name);
                                intent.putExtra("CompanyName", branch.getCompany().name);
                                intent.putExtra("CompanyLogo", branch.getCompany().getLogo());
                                context.startActivity(intent);
                            };

                            String bookBtnText2;
                            // Book label comes from the configured book button's text, or falls
                            // back to the localized ok string.
                            if (branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().bookButton != null) {
                                bookBtnText2 = branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().bookButton.text;
                            } else {
                                bookBtnText2 = context.getResources().getString(R.string.ok);
                            }

                            // Pick which dialog buttons are shown from the active flags of the book and cancel buttons
                            View.OnClickListener onClickOk = okClick;
                            View.OnClickListener onClickCancel = null;
                            // First case: both buttons are configured and both are inactive. The
                            // dialog then gets a single confirm action labelled with the ok
                            // string, which still proceeds to booking, and cancel has null text
                            // and a null listener.
                            if (branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().bookButton != null && !branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().bookButton.active && branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().cancelButton != null && !branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().cancelButton.active) {
                                bookBtnText2 = context.getResources().getString(R.string.ok);
                                cancelBtnText = null;
                            } else if (branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().bookButton != null && branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().bookButton.active) {
                                if (branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().cancelButton != null && branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().cancelButton.active) {
                                    onClickCancel = cancelClick;
                                } else {
                                    cancelBtnText = null;
                                }
                            } else {
                                // Every other combination falls here: no book button, or an
                                // inactive book button with cancel missing or active. Booking text
                                // and listener are nulled, and only the dismiss action is passed,
                                // labelled with the cancel text or the close fallback.
                                onClickOk = null;
                                bookBtnText2 = null;
                                onClickCancel = cancelClick;
                            }

                            // Argument order is title, body text, then the cancel listener and
                            // text, then the confirm listener and text. Keep this order if either
                            // side's values change.
                            dialog.CustomDialogWith2Btn(titleText, branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().text, onClickCancel, cancelBtnText, onClickOk, bookBtnText2);
                        } else {
                            // No active pre-booking config means a tap books directly with the
                            // same extras the confirm action sends.
                            Intent intent = new Intent(context, BookingActivity.class);
                            intent.putExtra("Source", "company");
                            intent.putExtra("BranchID", branch.id);
                            intent.putExtra("ServiceID", branch.getQueues().get(0).getServices().get(position).id);
                            intent.putExtra("QueueID", branch.getQueues().get(0).id);
                            intent.putExtra("BranchName", branch.name);
                            intent.putExtra("CompanyName", branch.getCompany().name);
                            intent.putExtra("CompanyLogo", branch.getCompany().getLogo());
                            context.startActivity(intent);
                        }
                    }
                });

                if (SingleCompanyMode.CompanyID != null) {
                    ApplyTheme(holders);
                }
            } else {
                // Reached for rows on cell_service, that is, a single queue whose first service
                // has a timing group. Here every service shows hours and a more-info section.
                final serviceViewHolders holders = (serviceViewHolders) holder;

                if (branch.virtual != null && branch.virtual.active){
                    holders.btn_booking.setBackground(context.getDrawable(R.drawable.button_shape_green));
                    Drawable img = context.getResources().getDrawable(R.drawable.ic_video_camera);
                    if (OtherUtilises.checkRTL(context)){
                        img.setBounds( 150, 0, 150, 0 );
                        holders.btn_booking.setCompoundDrawablesWithIntrinsicBounds( null, null, img, null );
                    }else {
                        img.setBounds( 150, 0, 150, 0 );
                        holders.btn_booking.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null );
                    }
                }

                // Always true when a row is bound here, because zero queues gives no rows and
                // several queues take the first branch. Nothing below is bound otherwise.
                if (branch.getQueues().size() == 1) {
                    holders.service_name.setText(branch.getQueues().get(0).getServices().get(position).name);

                    holders.btn_booking.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same pre-booking rules as the cell_queue service path: an active
                            // preBooking opens the dialog, otherwise the tap starts
                            // BookingActivity at once.
                            if (branch.getQueues().get(0).getServices().get(position).getBookingOptions() != null && branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog() != null && branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking() != null && branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().active) {
                                Dialogs dialog = new Dialogs(context);
                                String cancelBtnText;
                                if (branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().cancelButton != null){
                                    cancelBtnText = branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().cancelButton.text;
                                }else{
                                    cancelBtnText = context.getResources().getString(R.string.close);
                                }
                                View.OnClickListener cancelClick = view -> dialog.dismissDialog();
                                String titleText = null;
                                if (branch.getQueues().get(0).getServices().get(position).name != null){
                                    titleText = branch.getQueues().get(0).getServices().get(position).name;
                                }
                                View.OnClickListener okClick = view -> {
                                    dialog.dismissDialog();

                                    Intent intent = new Intent(context, BookingActivity.class);
                                    intent.putExtra("Source", "company");
                                    intent.putExtra("BranchID", branch.id);
                                    intent.putExtra("ServiceID", branch.getQueues().get(0).getServices().get(position).id);
                                    intent.putExtra("QueueID", branch.getQueues().get(0).id);
                                    intent.putExtra("BranchName", branch.name);
                                    intent.putExtra("CompanyName", branch.getCompany().name);
                                    intent.putExtra("CompanyLogo", branch.getCompany().getLogo());
                                    context.startActivity(intent);
                                };
                                String bookBtnText2;
                                if (branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().bookButton != null){
                                    bookBtnText2 = branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().bookButton.text;
                                }else{
                                    bookBtnText2 = context.getResources().getString(R.string.ok);
                                }
                                // Confirm defaults to booking and cancel to absent. The three-way
                                // test below then rewrites labels and listeners from the book and
                                // cancel buttons' presence and active flags.
                                View.OnClickListener onClickOk = okClick,onClickCancel = null;
                                // Both buttons configured but inactive leaves one confirm action,
                                // labelled ok, that still books.
                                if (branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().bookButton != null && !branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().bookButton.active && branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().cancelButton != null && !branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().cancelButton.active){
                                    bookBtnText2 = context.getResources().getString(R.string.ok);
                                    cancelBtnText = null;
                                }else if (branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().bookButton != null && branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().bookButton.active){
                                    if (branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().cancelButton != null && branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().cancelButton.active){
                                        onClickCancel = cancelClick;
                                    }else{
                                        cancelBtnText = null;
                                    }
                                }else{
                                    // Otherwise there is no booking action, and the dialog only
                                    // offers dismissal.
                                    onClickOk = null;
                                    bookBtnText2 = null;
                                    onClickCancel = cancelClick;
                                }
                                // Same argument order as before: title, preBooking text, cancel
                                // listener and label, confirm listener and label.
                                dialog.CustomDialogWith2Btn(titleText,branch.getQueues().get(0).getServices().get(position).getBookingOptions().getDialog().getPreBooking().text, onClickCancel, cancelBtnText, onClickOk, bookBtnText2);
                            }else{
                                // Direct booking with the same extras as the dialog's confirm
                                // action. Only the order of putExtra calls differs, which has no
                                // effect on the Intent.
                                Intent intent = new Intent(context, BookingActivity.class);
                                intent.putExtra("BranchID", branch.id);
                                intent.putExtra("Source", "company");
                                intent.putExtra("ServiceID", branch.getQueues().get(0).getServices().get(position).id);
                                intent.putExtra("QueueID", branch.getQueues().get(0).id);
                                intent.putExtra("BranchName", branch.name);
                                intent.putExtra("CompanyName", branch.getCompany().name);
                                intent.putExtra("CompanyLogo", branch.getCompany().getLogo());
                                context.startActivity(intent);
                            }

                        }
                    });

                    // Both visibility states are set on every bind, because a recycled holder may
                    // still show the previous service's description.
                    if (branch.getQueues().get(0).getServices().get(position).getDescription() != null && branch.getQueues().get(0).getServices().get(position).getDescription().getText() != null) {
                        holders.descriptionLayout.setVisibility(View.VISIBLE);
                        holders.lbl_desc.setText(branch.getQueues().get(0).getServices().get(position).getDescription().getText());
                    } else {
                        holders.descriptionLayout.setVisibility(View.GONE);
                    }


                    // Cleared first so a recycled row never keeps hours from an earlier service.
                    // If the service has no timing group, or today's list is null, the label stays
                    // empty.
                    holders.booking_period.setText("");
                    if (branch.getQueues().get(0).getServices().get(position).getTimingGroup() != null) {
                        // Calendar numbers the days 1 for Sunday through 7 for Saturday, and the
                        // switch maps each number to that day's working-time list. Using Locale.US
                        // does not change these day numbers. The day is today's, taken from the
                        // device clock and default time zone.
                        int whichDayOfTheWeek = Calendar.getInstance(Locale.US).get(Calendar.DAY_OF_WEEK);

                        List<TimingGroup.WorkingTime.Base> workingTimes = null;
                        Service service = branch.getQueues().get(0).getServices().get(position);

                        switch (whichDayOfTheWeek) {
                            case 7:
                                workingTimes = service.getTimingGroup().getWorkingTime().getSaturday();
                                break;
                            case 1:
                                workingTimes = service.getTimingGroup().getWorkingTime().getSunday();
                                break;
                            case 2:
                                workingTimes = service.getTimingGroup().getWorkingTime().getMonday();
                                break;
                            case 3:
                                workingTimes = service.getTimingGroup().getWorkingTime().getTuesday();
                                break;
                            case 4:
                                workingTimes = service.getTimingGroup().getWorkingTime().getWednesday();
                                break;
                            case 5:
                                workingTimes = service.getTimingGroup().getWorkingTime().getThursday();
                                break;
                            case 6:
                                workingTimes = service.getTimingGroup().getWorkingTime().getFriday();
                                break;
                        }

                        // Each non-null slot becomes "start - end", and slots are separated by a
                        // blank line. Null entries are skipped, and an empty list yields an empty
                        // label.
                        if (workingTimes != null) {
                            StringBuilder stringBuilder = new StringBuilder();
                            boolean flag = true;

                            // The flag holds back the separator before the first written slot. For
                            // example, two slots give "start1 - end1", two newlines, then "start2
                            // - end2", with no leading or trailing gap.
                            for (TimingGroup.WorkingTime.Base workingTime : workingTimes) {
                                if (workingTime != null) {
                                    if (flag) {
                                        flag = false;
                                    } else {
                                        stringBuilder.append("\n\n");
                                    }
                                    // Start and end are converted with the branch timing group's
                                    // time zone code, not the service's. So the branch's timing
                                    // group, time zone and code must be non-null whenever a
                                    // service has a timing group.
                                    stringBuilder.append(workingTime.getStartBasedOnCompanyTimeZone(branch.getTimingGroup().getTimeZone().getCode()))
                                            .append(" - ")
                                            .append(workingTime.getEndBasedOnCompanyTimeZone(branch.getTimingGroup().getTimeZone().getCode()));
                                }
                            }
                            holders.booking_period.setText(stringBuilder);
                        }
                    }


                    try {
                        // Runs after layout, so getWidth returns the measured width. Writing it
                        // back as a fixed width pins the button's width, so swapping the label
                        // between the more and less strings keeps the same width.
                        holders.show_more_info.post(new Runnable() {
                            @Override
                            public void run() {
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holders.show_more_info.getLayoutParams();
                                params.width = holders.show_more_info.getWidth();
                                holders.show_more_info.setLayoutParams(params);

                            }
                        });
                    } catch (Exception ignored) {
                    }

                    // Every bind starts collapsed, with the more-info label and the arrow at 0
                    // degrees. A recycled holder left expanded by an earlier row is reset this
                    // way.
                    holders.more_info_layout.setVisibility(View.GONE);
                    holders.lbl_more_info.setText(R.string.more_info);
                    holders.arrow.setRotation(0);
                    // Toggles on the current visibility of more_info_layout, so the click handler
                    // itself keeps no state.
                    holders.show_more_info.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            if (holders.more_info_layout.getVisibility() == View.VISIBLE) {
                                // Collapsing plays a 300 ms linear spin around the arrow's centre,
                                // then sets the resting rotation back to 0 with the more-info
                                // label.
                                RotateAnimation rotate =
                                        new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                                rotate.setDuration(300);
                                rotate.setInterpolator(new LinearInterpolator());
                                holders.arrow.startAnimation(rotate);
                                holders.more_info_layout.setVisibility(View.GONE);
                                holders.lbl_more_info.setText(R.string.more_info);
                                holders.arrow.setRotation(0);
                            } else {
                                // Expanding plays the same 180-to-0 degree spin, then leaves the
                                // arrow at 180 degrees and shows the less-info label.
                                RotateAnimation rotate =
                                        new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                                rotate.setDuration(300);
                                rotate.setInterpolator(new LinearInterpolator());
                                holders.arrow.startAnimation(rotate);
                                holders.more_info_layout.setVisibility(View.VISIBLE);
                                holders.lbl_more_info.setText(R.string.less_info);
                                holders.arrow.setRotation(180);
                            }

                        }
                    });
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Picks one layout for the whole list. With exactly one queue it uses cell_queue when the
        // first service has no timing group, and cell_service otherwise.
        if (branch.getQueues().size() == 1) {
            try {
                // The first service alone decides the layout, so a list whose later services have
                // timing groups still gets plain cells if the first one lacks a timing group.
                if (!branch.getQueues().get(0).getServices().isEmpty() && !(branch.getQueues().get(0).getServices().get(0).getTimingGroup() != null)) {
                    view = LayoutInflater.from(context).inflate(R.layout.cell_queue, parent, false);
                    return new ServicesAdapter.queueViewHolders(view);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.cell_service, parent, false);
                    return new ServicesAdapter.serviceViewHolders(view);
                }
            } catch (Exception ex) {
                // A null service list or null first queue makes the test throw, and the adapter
                // falls back to cell_service. getItemCount returns 0 in those cases, so no row of
                // this kind is bound.
                view = LayoutInflater.from(context).inflate(R.layout.cell_service, parent, false);
                return new ServicesAdapter.serviceViewHolders(view);
            }

        } else {
            // Zero queues or several queues both inflate cell_queue. With zero queues getItemCount
            // is 0, so in practice this serves the several-queue case only.
            view = LayoutInflater.from(context).inflate(R.layout.cell_queue, parent, false);
            return new ServicesAdapter.queueViewHolders(view);
        }

    }
}
