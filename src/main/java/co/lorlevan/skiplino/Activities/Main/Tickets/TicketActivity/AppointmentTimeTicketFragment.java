/*
 * Lets the user move an existing ticket to another appointment slot, or only shows the ticket time
 * when the ticket does not allow time changes. The ticket arrives as JSON in the fragment
 * arguments. onCreateView fetches the branch's service groups, finds the ticket's service, wires
 * the date timeline and time picker, and seeds them with the ticket's current date. Each date
 * choice runs loadTimes, which asks for that date's free slots and fills the picker; the shared
 * bookingDate field lets it drop answers for dates no longer selected. Confirming a slot sends the
 * update and, on success, restarts TicketActivity with the returned ticket.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import co.lorlevan.skiplino.CodeHelper.Analytics;
import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.CodeHelper.ExpandableDatePicker.DatePickerTimeline;
import co.lorlevan.skiplino.CodeHelper.ExpandableDatePicker.OnDateSelectedListener;
import co.lorlevan.skiplino.CodeHelper.ExpandableDatePicker.adapter.TimelineAdapter;
import co.lorlevan.skiplino.CodeHelper.LocationService;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack;
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator;
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi;
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.Dialogs.Dialogs;
import co.lorlevan.skiplino.Models.AvailableTime;
import co.lorlevan.skiplino.Models.GroupOfServices;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.Models.Service;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.R;
import co.lorlevan.skiplino.StaticData.ActiveTicketList;

import com.shawnlin.numberpicker.NumberPicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

public class AppointmentTimeTicketFragment extends Fragment {

    /**
     * Serializes the ticket to JSON under the "Ticket" key; onCreateView reads that same key back
     * with the same Gson instance, so both places must agree on the key.
     */
    public static AppointmentTimeTicketFragment newInstance(Ticket ticket) {

        AppointmentTimeTicketFragment fragment = new AppointmentTimeTicketFragment();
        Bundle args = new Bundle();
        args.putString("Ticket", Constants.gson.toJson(ticket));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Spinner shown while the service groups load; it stays hidden in the branch where time
     * changes are not allowed.
     */
    public ProgressBar LoadingProgressBar;

    /**
     * Shown only when the ticket does not allow time changes, in place of the booking layout.
     */
    public TextView TicketTimeText;
    public LinearLayout layout;

    /**
     * Rebuilt from the arguments in onCreateView and replaced by the server's copy after a
     * successful time update.
     */
    public Ticket ticket;

    //Booking Date Things
    public List<GroupOfServices> groupOfServicesList;
    /**
     * The entry from the fetched groups whose id equals the ticket's service id; if none matches
     * it stays null and the activity is asked to load its other time fragment instead.
     */
    public Service service;
    public DatePickerTimeline datePickerTimeline;
    public Button select;
    public ProgressBar progressBar;
    public NumberPicker time_picker;
    /**
     * Display labels parallel to availableTimes: TimeList[i] is
     * availableTimes.get(i).getDisplayTime(), so a picker value v maps to index v - 1 in both.
     */
    public String[] TimeList;
    /**
     * The yyyy-MM-dd date most recently requested or picked. Response handlers compare it with the
     * request's bookingDate query parameter to ignore answers for an earlier selection.
     */
    public String bookingDate;
    /**
     * Slots from the last accepted availability response; the select button reads from it, and it
     * is replaced only when a non-empty list arrives.
     */
    public List<AvailableTime> availableTimes;
    public TextView msg, disclaimer;
    /**
     * Last bookable day as yyyy-MM-dd in UTC, or null when the appointment has no end. When it
     * equals bookingDate, the "no slots" messages name the next available slot instead of a
     * generic text.
     */
    public String EndDate_formatted = null;
    /**
     * Appointment window bounds after shifting from the service's time zone into the device's;
     * passed to the date timeline as its range.
     */
    public Date EndDate = null, StartDate = null;
    /**
     * Set only once the ticket's service is found, so the loadTimes callbacks and the update flow,
     * which cast it to TicketActivity, depend on that branch having run.
     */
    public Context context;
    /**
     * Day chosen on the timeline; the select button does nothing while it is null.
     */
    public Calendar selectedCalendar;

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fetches the free slots for day s and shows them in the picker, or a message explaining why
     * there are none. Needs the views bound in onCreateView's service branch, plus service and
     * context. isToday picks how the day is turned into text: true formats in the device zone
     * (used for the ticket's own date), false formats in UTC (used for timeline picks, whose
     * calendars are set to UTC). While the request runs, only the progress bar is visible.
     */
    public void loadTimes(Calendar s, boolean isToday) {
        progressBar.setVisibility(View.VISIBLE);
        msg.setVisibility(View.GONE);
        disclaimer.setVisibility(View.GONE);
        time_picker.setVisibility(View.GONE);
        select.setVisibility(View.GONE);

        // Example: a UTC calendar at 2024-05-10 00:00 formats as "2024-05-10" with the UTC
        // formatter. A device-zone formatter could give a different day for the same instant, so
        // the zone has to match how s was built.
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        if (!isToday) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        // With a null s the previous bookingDate is sent again.
        if (s != null) {
            this.bookingDate = dateFormat.format(s.getTime());
        }

        // Transport type is always sent as NOT_AVAILABLE, and the user's last known location goes
        // with each request.
        final Call<RestResponse<List<AvailableTime>>> userCall = ServiceGenerator
                .createService(SkiplinoCustomerApi.class)
                .getServiceAvailableTimeForTicket(
                        ticket.getId(),
                        ticket.getCompany().id,
                        service.id, LocationService.userLocation.lat,
                        LocationService.userLocation.lng,
                        bookingDate,
                        Ticket.TransportType.NOT_AVAILABLE.toString()
                );

        userCall.enqueue(new AuthCallBack<RestResponse<List<AvailableTime>>>(context) {
            @Override
            public void onResponse(Response<RestResponse<List<AvailableTime>>> response, Call<RestResponse<List<AvailableTime>>> call) {
                // Discards a response whose bookingDate parameter differs from the current
                // selection, so a slow answer for an earlier date cannot overwrite the picker or
                // message for the date now chosen.
                if (AppointmentTimeTicketFragment.this.bookingDate != null
                        && !call.request().url().queryParameter("bookingDate").equals(
                        AppointmentTimeTicketFragment.this.bookingDate)) {
                    return;
                }
                // Only a 200 with at least one slot fills the picker; a 200 with an empty list
                // falls through to the final else and is shown as "no appointments".
                if (checkStatusCode(200) && !isEmptyResponse() && getBody().getData().size() > 0) {
                    availableTimes = getBody().getData();

                    time_picker.setVisibility(View.VISIBLE);

                    TimeList = new String[availableTimes.size()];
                    for (int i = 0; i < availableTimes.size(); i++) {
                        TimeList[i] = availableTimes.get(i).getDisplayTime();
                    }


                    // Old labels are cleared before the range changes so they are never paired
                    // with the new bounds. The range is 1..N rather than 0..N-1: with 4 slots the
                    // values run 1 to 4 and show TimeList[0] to TimeList[3].
                    time_picker.setDisplayedValues(null);
                    time_picker.setMaxValue(TimeList.length);
                    time_picker.setMinValue(1);
                    time_picker.setDisplayedValues(TimeList);
                    time_picker.setWrapSelectorWheel(false);

                    select.setVisibility(View.VISIBLE);
                } else if (checkStatusCode(402)) {

                    // 402 on the last bookable day: the message names the next available slot and
                    // a time derived from the appointment's startOffset.
                    if (EndDate_formatted != null && EndDate_formatted.equals(bookingDate)) {
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // startOffset is read as milliseconds and formatted in UTC so the device
                        // zone does not shift it; for example 32400000 ms formats as "09:00 AM".
                        String end_time = simpleDateFormat.format(new Date(service.getBookingOptions().appointment.startOffset));
                        String end_msg = String.format(Locale.getDefault(), context.getResources().getString(R.string.no_available_appointment_on_this_slots), datePickerTimeline.getNextAvailableSlot(context, service.getBookingOptions().appointment), end_time);

                        select.setVisibility(View.GONE);
                        OtherUtilises.nonCrashException((TicketActivity) context, new Exception("The available slots for the selected date are fully booked. New slots will be available on ...."),
                                end_msg, call.request().toString());
                        msg.setVisibility(View.VISIBLE);
                        msg.setText(end_msg);
                    } else {
                        select.setVisibility(View.GONE);
                        // This exact server text is swapped for the localized "service closed"
                        // string; any other 402 message is shown as the server sent it.
                        if (getBody().getMessage().equals("This service is not available on this day. Please select another date.")) {
                            msg.setVisibility(View.VISIBLE);
                            msg.setText(context.getString(R.string.the_service_closed));
                            OtherUtilises.nonCrashException((TicketActivity) context, new Exception(getBody().getMessage()),
                                    context.getString(R.string.the_service_closed), call.request().toString());
                        } else {
                            OtherUtilises.nonCrashException((TicketActivity) context, new Exception(getBody().getMessage()),
                                    getBody().getMessage(), call.request().toString());
                            msg.setVisibility(View.VISIBLE);
                            msg.setText(getBody().getMessage());
                        }
                    }

                } else {
                    // Any other status, or a 200 with no slots, gets the same last-day message as
                    // the 402 case, otherwise a generic "no available appointment" text.
                    if (EndDate_formatted != null && EndDate_formatted.equals(bookingDate)) {
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String end_time = simpleDateFormat.format(new Date(service.getBookingOptions().appointment.startOffset));
                        String end_msg = String.format(Locale.getDefault(), context.getResources().getString(R.string.no_available_appointment_on_this_slots), datePickerTimeline.getNextAvailableSlot(context, service.getBookingOptions().appointment), end_time);

                        select.setVisibility(View.GONE);
                        OtherUtilises.nonCrashException((TicketActivity) context, new Exception("The available slots for the selected date are fully booked. New slots will be available on ...."),
                                end_msg, call.request().toString());
                        msg.setVisibility(View.VISIBLE);
                        msg.setText(end_msg);
                    } else {
                        select.setVisibility(View.GONE);
                        OtherUtilises.nonCrashException((TicketActivity) context, new Exception("The available slots for the selected date is fully booked. Please select another date"),
                                context.getString(R.string.no_available_appointment), call.request().toString());
                        msg.setVisibility(View.VISIBLE);
                        msg.setText(context.getString(R.string.no_available_appointment));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, Call<RestResponse<List<AvailableTime>>> call) {
                super.onFailure(t, call);
                // Same staleness check as in onResponse, so a failure for a date no longer
                // selected shows no network message.
                if (!call.request().url().queryParameter("bookingDate").equals(AppointmentTimeTicketFragment.this.bookingDate)) {
                    return;
                }
                OtherUtilises.nonCrashException((TicketActivity) context, new Exception("No network available, please check your WiFi or Data connection"),
                        context.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection), call.request().toString());
                AppointmentTimeTicketFragment.this.msg.setVisibility(View.VISIBLE);
                AppointmentTimeTicketFragment.this.msg.setText(context.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection));
            }

            @Override
            public void onFinish() {
                // Runs whatever the outcome, so the progress bar never stays visible after a
                // request ends.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the loading spinner, layout and TicketTimeText are bound here; the booking widgets
        // are bound later, inside the groups callback, once the service is known.
        View newV = inflater.inflate(R.layout.cell_booking_all_in_one_appointment, container, false);
        LoadingProgressBar = newV.findViewById(R.id.LoadingProgressBar);
        TicketTimeText = newV.findViewById(R.id.TicketTimeText);
        layout = newV.findViewById(R.id.layout);
        if (getArguments() != null) {
            final String ticket = getArguments().getString("Ticket");
            this.ticket = Constants.gson.fromJson(ticket, Ticket.class);
        }
        // Time changes allowed: the full booking UI is built after the groups arrive. Otherwise
        // only TicketTimeText is shown.
        if (ticket.getTimeChanges().isAllowed()) {
            LoadingProgressBar.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
            ServiceGenerator
                    .createService(SkiplinoCustomerApi.class)
                    .getGroupsFromBranch(
                            ticket.getBranch().id,
                            OtherUtilises.getLang()
                    ).enqueue(new AuthCallBack<RestResponse<List<GroupOfServices>>>(getActivity()) {
                @Override
                public void onResponse(Response<RestResponse<List<GroupOfServices>>> response, Call<RestResponse<List<GroupOfServices>>> call) {
                    if (checkStatusCode(200) && !isEmptyResponse()) {
                        // Drops the response if the hosting activity is gone, since everything
                        // below touches its views and casts the context to TicketActivity.
                        if (getContext() != null && !((TicketActivity) getContext()).isFinishing() && !((TicketActivity) getContext()).isDestroyed()) {
                            groupOfServicesList = getBody().getData();
                            // Scans every service in every group without stopping, so if the id
                            // appears more than once the last match wins.
                            for (int i = 0; i < groupOfServicesList.size(); i++) {
                                for (int j = 0; j < groupOfServicesList.get(i).getServices().size(); j++) {
                                    if (groupOfServicesList.get(i).getServices().get(j).id.equals(AppointmentTimeTicketFragment.this.ticket.getService().id)) {
                                        service = groupOfServicesList.get(i).getServices().get(j);
                                    }
                                }
                            }
                            if (service != null) {
                                // Stored here because the nested callbacks and loadTimes use this
                                // field instead of calling getContext again.
                                context = getContext();

                                datePickerTimeline = newV.findViewById(R.id.dateTimeline);
                                disclaimer = newV.findViewById(R.id.disclaimer);
                                select = newV.findViewById(R.id.btn_set);
                                progressBar = newV.findViewById(R.id.progressBar);
                                msg = newV.findViewById(R.id.msg);
                                time_picker = newV.findViewById(R.id.time_picker);

                                disclaimer.setVisibility(View.GONE);
                                select.setText(getResources().getText(R.string.update_ticket));
                                // Margins are set in raw pixels (50 on each side), not dp, and
                                // only when the button's layout params support margins.
                                if (select.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)select.getLayoutParams();
                                    p.setMargins(50, 50, 50, 50);
                                    select.requestLayout();
                                }

                                // shift the appointment start from the service's time zone into the device's one
                                StartDate = new Date(service.getBookingOptions().appointment.getStart().getTime()
                                        + TimeZone.getTimeZone(service.getTimingGroup().getTimeZone().getCode()).getRawOffset()
                                        - TimeZone.getDefault().getRawOffset());

                                // Hidden until loadTimes has slots to offer.
                                select.setVisibility(View.GONE);
                                try {
                                    // Same zone shift as the start. With a service zone raw offset
                                    // of +3 h and a device offset of +1 h, the end moves 2 h
                                    // later. Raw offsets ignore daylight saving, so a DST zone can
                                    // be off by an hour for part of the year.
                                    if (service.getBookingOptions().appointment.getEnd() != null) {
                                        EndDate = new Date(service.getBookingOptions().appointment.getEnd().getTime() +
                                                TimeZone.getTimeZone(service.getTimingGroup().getTimeZone().getCode()).getRawOffset() -
                                                TimeZone.getDefault().getRawOffset());

                                        @SuppressLint("SimpleDateFormat") DateFormat end_formatted = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                        end_formatted.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        EndDate_formatted = end_formatted.format(EndDate);
                                    }
                                } catch (IllegalArgumentException e) {
                                    // Retries producing the formatted end date and shifts the end
                                    // by one extra second; any exception here is swallowed,
                                    // leaving EndDate and EndDate_formatted as they are.
                                    try {
                                        @SuppressLint("SimpleDateFormat") DateFormat end_formatted = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                        end_formatted.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        if (service.getBookingOptions().appointment.getEnd() != null) {
                                            EndDate_formatted = end_formatted.format(EndDate);
                                            EndDate = new Date(service.getBookingOptions().appointment.getEnd().getTime() + 1000 +
                                                    TimeZone.getTimeZone(service.getTimingGroup().getTimeZone().getCode()).getRawOffset() -
                                                    TimeZone.getDefault().getRawOffset());
                                        }
                                    } catch (Exception ignored) {

                                    }
                                }
                                // The timeline gets the shifted window, the service's timing group
                                // and the start offset, and works out which days it offers from
                                // them.
                                datePickerTimeline.setInitialDate(
                                        StartDate,
                                        EndDate,
                                        service.getTimingGroup(),
                                        service.getBookingOptions().appointment.startOffset);
                                Calendar s = Calendar.getInstance();
                                // Starts at the ticket's current appointment day. requireNonNull
                                // turns an unparsable ticket time into an exception here rather
                                // than a null calendar later.
                                s.setTime(Objects.requireNonNull(DateUtils.parseDate(AppointmentTimeTicketFragment.this.ticket.getTime())));

                                // isToday=true so the ticket's date is formatted in the device
                                // zone, matching the calendar Calendar.getInstance() built.
                                loadTimes(s, true);


                                datePickerTimeline.setActiveDate(s);
                                selectedCalendar = s;

                                datePickerTimeline.setOnDateSelectedListener(new OnDateSelectedListener() {
                                    @Override
                                    public void onDateSelected(int year, int month, int day, int dayOfWeek) {
                                        // Builds the picked date and puts the calendar in UTC so
                                        // loadTimes, called with isToday=false, formats it with a
                                        // UTC formatter.
                                        selectedCalendar = new GregorianCalendar(year, month, day);
                                        selectedCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        loadTimes(selectedCalendar, false);
                                    }

                                    @Override
                                    public void onDisabledDateSelected(int year, int month, int day, int dayOfWeek, boolean isDisabled) {
                                        // Disabled days send no request, but bookingDate still
                                        // changes, so any in-flight slot answer for the previous
                                        // date is discarded by the check in loadTimes.
                                        selectedCalendar = new GregorianCalendar(year, month, day);
                                        selectedCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));

                                        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        bookingDate = (dateFormat.format(selectedCalendar.getTime()));

                                        progressBar.setVisibility(View.GONE);
                                        msg.setVisibility(View.VISIBLE);
                                        time_picker.setVisibility(View.GONE);
                                        msg.setText(context.getResources().getString(R.string.the_service_closed));
                                        select.setVisibility(View.GONE);
                                    }
                                });

                                select.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (selectedCalendar != null) {
                                            // The picker's value is 1-based (min 1), so
                                            // subtracting one indexes availableTimes; picking the
                                            // second entry gives value 2 and index 1.
                                            final AvailableTime availableTime = availableTimes.get(time_picker.getValue() - 1);
                                            if (getContext() != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                                final Dialogs dialogs = new Dialogs(getContext());
                                                String formattedDate = DateUtils.formatDate(availableTime.getTime(), Constants.DATE_TIME_FORMAT_12H);
                                                String ask = getString(R.string.update_ticket_confirm, formattedDate);
                                                // Of the two listeners, the first only closes the
                                                // dialog and the second closes it and sends the
                                                // update.
                                                dialogs.QuestionDialog(
                                                        getString(R.string.update_ticket), ask, new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                dialogs.dismissDialog();
                                                            }
                                                        }, new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                dialogs.dismissDialog();
                                                                // Rechecked at confirm time because the activity or
                                                                // the ticket data may have changed while the dialog
                                                                // was open; without these values the update request
                                                                // cannot be built.
                                                                if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()
                                                                        || ticket == null || ticket.getId() == null
                                                                        || ticket.getCompany() == null || ticket.getCompany().id == null || availableTime.getTime() == null) {
                                                                    try {
                                                                        // Falls back from a toast, to an error dialog, to
                                                                        // only reporting the error, so a detached fragment
                                                                        // cannot crash here.
                                                                        Toast.makeText(requireContext(), "Unknown Error, Please Try Again!", Toast.LENGTH_LONG).show();
                                                                    } catch (Exception ignored) {
                                                                        try {
                                                                            Dialogs dialogs = new Dialogs(getActivity());
                                                                            dialogs.ErrorDialog(getString(R.string.sorry), "Unknown Error, Please Try Again!", false);
                                                                        } catch (Exception ignored_) {
                                                                            OtherUtilises.nonCrashException(getContext(), new Exception("Unknown Error, Please Try Again!"), "Unknown Error, Please Try Again!", null);
                                                                        }
                                                                    }
                                                                    return;
                                                                }

                                                                ((TicketActivity) context).ProgressBar.setVisibility(View.VISIBLE);
                                                                ((TicketActivity) context).ticketData.setVisibility(View.GONE);

                                                                // The activity's ticket view is hidden behind its
                                                                // progress bar while the update runs; onFinish
                                                                // restores both if the activity is still alive.
                                                                final Call<RestResponse<List<Ticket>>> userCall = ServiceGenerator.createService(SkiplinoCustomerApi.class)
                                                                        .updateTicketTime(ticket.getId(),
                                                                                LocationService.userLocation.lng,
                                                                                LocationService.userLocation.lat,
                                                                                ticket.getCompany().id,
                                                                                availableTime.getTime());
                                                                userCall.enqueue(new AuthCallBack<RestResponse<List<Ticket>>>() {
                                                                    @Override
                                                                    public void onResponse(Response<RestResponse<List<Ticket>>> response, Call<RestResponse<List<Ticket>>> call) {
                                                                        if (checkStatusCode(200)) {
                                                                            // A 200 with an empty list passes the outer check
                                                                            // but fails here, so nothing happens beyond onFinish
                                                                            // restoring the views.
                                                                            if (getContext() != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()
                                                                                    && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()
                                                                                    && checkStatusCode(200) && !isEmptyResponse() && getBody().getData().size() > 0) {

                                                                                // The stored active-ticket list swaps the old ticket
                                                                                // for the server's copy before the field is
                                                                                // replaced, so both refer to the updated ticket.
                                                                                ActiveTicketList.Companion.update(AppointmentTimeTicketFragment.this.ticket, getBody().getData().get(0));
                                                                                AppointmentTimeTicketFragment.this.ticket = getBody().getData().get(0);
                                                                                Analytics.createDataMap();
                                                                                Analytics.data.put("company_id", AppointmentTimeTicketFragment.this.ticket.getCompany().id);
                                                                                Analytics.data.put("company_name", AppointmentTimeTicketFragment.this.ticket.getCompany().name);
                                                                                Analytics.data.put("branch_id", AppointmentTimeTicketFragment.this.ticket.getBranch().id);
                                                                                Analytics.data.put("branch_name", AppointmentTimeTicketFragment.this.ticket.getBranch().name);
                                                                                Analytics.data.put("service_id", AppointmentTimeTicketFragment.this.ticket.getService().id);
                                                                                Analytics.data.put("service_name", AppointmentTimeTicketFragment.this.ticket.getService().name);
                                                                                Analytics.data.put("ticket_id", AppointmentTimeTicketFragment.this.ticket.getId());
                                                                                Analytics.sendEvent(getContext(), "update_ticket_time", "");

                                                                                // The activity is finished and TicketActivity is
                                                                                // started again with the updated ticket; the
                                                                                // NEW_TASK and CLEAR_TASK flags drop the old task,
                                                                                // and Update_time tells the new activity the time
                                                                                // was just changed.
                                                                                getActivity().finish();
                                                                                Intent intent = new Intent(getContext(), TicketActivity.class);
                                                                                intent.putExtra("Ticket", Constants.gson.toJson(AppointmentTimeTicketFragment.this.ticket));
                                                                                intent.putExtra("Update_time", true);
                                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                                                AppointmentTimeTicketFragment.this.startActivity(intent);
                                                                            }
                                                                        } else {
                                                                            // Non-200: restores the ticket view, reports the
                                                                            // server message and shows it in an error dialog.
                                                                            if (getContext() != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                                                                ((TicketActivity) context).ProgressBar.setVisibility(View.GONE);
                                                                                ((TicketActivity) context).ticketData.setVisibility(View.VISIBLE);

                                                                                OtherUtilises.nonCrashException(getContext(), new Exception(getBody().getMessage()), getBody().getMessage(), call.request().toString());
                                                                                final Dialogs dialogs = new Dialogs(getActivity());
                                                                                dialogs.ErrorDialog(getString(R.string
                                                                                        .sorry), getBody().getMessage(), new View.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(View v) {
                                                                                        // Closing the error rebuilds the activity's layout
                                                                                        // from the ticket this fragment holds and then calls
                                                                                        // its payment step.
                                                                                        dialogs.dismissDialog();
                                                                                        ((TicketActivity) getContext()).initLayout(ticket, true);
                                                                                        ((TicketActivity) getContext()).payment();
                                                                                    }
                                                                                });
                                                                            }
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onFailure(Throwable t, Call<RestResponse<List<Ticket>>> call) {
                                                                        // Network failure: reported and shown as an error
                                                                        // dialog, only if the activity is still alive.
                                                                        if (getContext() != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {

                                                                            OtherUtilises.nonCrashException(getContext(), new Exception("No network available, please check your WiFi or Data connection"),
                                                                                    getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection), call.request().toString());
                                                                            Dialogs dialogs = new Dialogs(getActivity());
                                                                            dialogs.ErrorDialog(getString(R.string.sorry), getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection), false);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onFinish() {
                                                                        // Runs after success too, but by then the activity
                                                                        // has been finished, so the alive check usually
                                                                        // skips restoring the views.
                                                                        if (getContext() != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                                                            ((TicketActivity) context).ProgressBar.setVisibility(View.GONE);
                                                                            ((TicketActivity) context).ticketData.setVisibility(View.VISIBLE);
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }, getString(R.string.UpdateTime));
                                            }

                                        }
                                    }
                                });
                                // Excluded days from the appointment options are handed to the
                                // timeline adapter, and a full refresh redraws them as
                                // deactivated.
                                TimelineAdapter adapter = datePickerTimeline.timelineView.adapter;
                                adapter.deactivatedDates = service.getBookingOptions().appointment.excludedDays;
                                adapter.notifyDataSetChanged();
                            } else {
                                ((TicketActivity) getContext()).loadTimeTicketFragment();
                            }
                        }
                    } else {
                        // Non-200 or empty groups response: control goes back to the activity's
                        // loadTimeTicketFragment unless the activity is already finishing or
                        // destroyed.
                        if (getContext() == null || ((TicketActivity) getContext()).isFinishing() || ((TicketActivity) getContext()).isDestroyed()) {
                            return;
                        }
                        ((TicketActivity) getContext()).loadTimeTicketFragment();
                    }
                }

                @Override
                public void onFailure(Call<RestResponse<List<GroupOfServices>>> call, Throwable t) {
                    // Network failure for the groups request takes the same fallback as a failed
                    // response.
                    if (getContext() == null || ((TicketActivity) getContext()).isFinishing() || ((TicketActivity) getContext()).isDestroyed()) {
                        return;
                    }
                    ((TicketActivity) getContext()).loadTimeTicketFragment();
                }


                @Override
                public void onFinish() {
                    // Undoes the loading state set before the groups request. These views belong
                    // to this fragment's inflated layout, so it runs without the activity checks.
                    layout.setVisibility(View.VISIBLE);
                    LoadingProgressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // When detached, the inflated view is returned as it was inflated, with no visibility
            // changes.
            if (getContext() == null || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                return newV;
            }
            // Time changes are not allowed, so the booking layout stays hidden and only the ticket
            // time text is shown.
            LoadingProgressBar.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
            TicketTimeText.setVisibility(View.VISIBLE);
        }

        return newV;
    }

}
