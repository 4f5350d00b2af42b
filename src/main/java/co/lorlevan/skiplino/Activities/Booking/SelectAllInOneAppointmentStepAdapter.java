/*
 * Drives a one-cell booking screen where the customer picks a day on a date timeline and then a
 * time slot on a number picker, for an appointment-type service. Binding the cell may first
 * refresh the branch's service groups. Then init sets the timeline bounds from the appointment's
 * start and end, shifted into the branch time zone, restores any earlier choice and wires the
 * listeners. Each chosen day goes through loadTimes, which asks the server for that day's times
 * and either fills the picker or shows why nothing can be booked. TimeList, availableTimes,
 * bookingDate and selectedCalendar are shared across these asynchronous callbacks, and the select
 * button passes the result to finishListener.
 */
package co.lorlevan.skiplino.Activities.Booking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.CodeHelper.ExpandableDatePicker.DatePickerTimeline;
import co.lorlevan.skiplino.CodeHelper.ExpandableDatePicker.OnDateSelectedListener;
import co.lorlevan.skiplino.CodeHelper.ExpandableDatePicker.adapter.TimelineAdapter;
import co.lorlevan.skiplino.CodeHelper.LocationService;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack;
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator;
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi;
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.Models.AvailableTime;
import co.lorlevan.skiplino.Models.GroupOfServices;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.Models.Service;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.Models.TimingGroup;
import co.lorlevan.skiplino.R;

import com.shawnlin.numberpicker.NumberPicker;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Shows exactly one cell, so the fields below describe that cell's state and are read and written
 * by its network callbacks as well as by init.
 */
public class SelectAllInOneAppointmentStepAdapter extends RecyclerView.Adapter {
    public Context context;
    public FinishListener finishListener;
    public bookingData bookingData;
    public List<Step> steps;
    /**
     * Index into steps; the step at this index supplies the earlier selected date and
     * SelectedOption that init and loadTimes restore.
     */
    public int current_step;
    /**
     * Parallel to availableTimes: entry i is the display label of availableTimes entry i, and
     * picker value i + 1 maps to index i.
     */
    public String[] TimeList;
    public List<AvailableTime> availableTimes;
    /**
     * Day of the latest time request as yyyy-MM-dd. A response or failure whose bookingDate query
     * parameter differs from this value is ignored, so only the newest request updates the cell.
     */
    public String bookingDate;
    public Service.Appointment appointment;
    /**
     * Set only when the appointment has an end date. loadTimes uses it as the gate for the
     * last-day messages.
     */
    public String EndDate_formatted = null;
    public Date EndDate = null;
    public Date StartDate = null;
    /**
     * Compared with the device's current midnight in onBindViewHolder. When that midnight is
     * later, the service groups are fetched again before init runs.
     */
    public Date today;
    public TimingGroup timingGroup;
    /**
     * Day picked on the timeline, or the start day on auto selection. The select button prefers it
     * over bookingData.selectedAppointmentDate.
     */
    public Calendar selectedCalendar;

    /**
     * finishListener starts null and must be assigned before the select button is tapped, because
     * onClick calls it without a check.
     */
    public SelectAllInOneAppointmentStepAdapter(Context context, bookingData bookingData, Service.Appointment appointment, TimingGroup timingGroup, List<Step> steps, int current_step, Date today) {
        this.context = context;
        this.steps = steps;
        this.bookingData = bookingData;
        this.current_step = current_step;
        finishListener = null;
        this.appointment = appointment;
        this.timingGroup = timingGroup;
        this.today = today;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.cell_booking_all_in_one_appointment, parent, false);
        return new ViewHolders(view);
    }

    @Override
    public int getItemCount() {
        // A single cell holds the whole date and time picker.
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolders holders = (ViewHolders) holder;
        // Async callbacks from init and loadTimes keep references to this holder's views, so the
        // holder is kept out of RecyclerView's reuse pool.
        holders.setIsRecyclable(false);


        // Midnight of the current day in the device zone. For example, if today holds yesterday's
        // midnight because the screen stayed open past midnight, this value is after it, so the
        // groups are refetched.
        Calendar todayDate = Calendar.getInstance(TimeZone.getDefault());
        todayDate.set(Calendar.HOUR_OF_DAY, 0);
        todayDate.set(Calendar.MINUTE, 0);
        todayDate.set(Calendar.SECOND, 0);
        todayDate.set(Calendar.MILLISECOND, 0);

        if (todayDate.getTime().after(this.today)) {
            // The content layout stays hidden behind LoadingProgressBar until onFinish of this
            // call shows it again.
            holders.LoadingProgressBar.setVisibility(View.VISIBLE);
            holders.layout.setVisibility(View.GONE);

            SkiplinoCustomerApi skiplinoCustomerApi = ServiceGenerator.createService(SkiplinoCustomerApi.class);
            // branchID and groupOfServicesList live on BookingActivity, so the context must be a
            // BookingActivity or these casts throw.
            skiplinoCustomerApi.getGroupsFromBranch(((BookingActivity) context).branchID, OtherUtilises.getLang()).enqueue(new AuthCallBack<RestResponse<List<GroupOfServices>>>((BookingActivity) context) {
                @Override
                public void onResponse(Response<RestResponse<List<GroupOfServices>>> response, Call<RestResponse<List<GroupOfServices>>> call) {
                    if (checkStatusCode(HttpURLConnection.HTTP_OK)) {
                        // The groups are replaced only on an OK, non-empty response. init runs
                        // in every case, and onFinish shows the layout in every case.
                        if (!isEmptyResponse()) {
                            ((BookingActivity) context).groupOfServicesList = getBody().getData();
                        }
                    }
                    init(holders);
                }

                @Override
                public void onFailure(Call<RestResponse<List<GroupOfServices>>> call, Throwable t) {
                    // On failure, init still runs, using whatever groups the activity already
                    // holds.
                    init(holders);
                }

                @Override
                public void onFinish() {
                    holders.LoadingProgressBar.setVisibility(View.GONE);
                    holders.layout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            init(holders);
        }
    }

    @SuppressLint("SetTextI18n")
    public void init(ViewHolders holder) {

        // Shifts the appointment start by the offset of the branch time zone minus that of the
        // device at that instant, DST included. For example, with a branch at UTC+3, a device at UTC+0 and
        // no DST, the start moves forward three hours.
        StartDate = new Date(appointment.getStart().getTime() + TimeZone.getTimeZone(timingGroup.getTimeZone().getCode()).getOffset(appointment.getStart().getTime()) - TimeZone.getDefault().getOffset(appointment.getStart().getTime()));
        // Select stays hidden until a list of times is actually shown in the picker.
        holder.select.setVisibility(View.GONE);
        try {
            if (appointment.getEnd() != null) {
                // The end gets the same zone shift as the start. It is then formatted as a UTC
                // yyyy-MM-dd day, which later marks that an end exists.
                EndDate = new Date(appointment.getEnd().getTime() + TimeZone.getTimeZone(timingGroup.getTimeZone().getCode()).getOffset(appointment.getEnd().getTime()) - TimeZone.getDefault().getOffset(appointment.getEnd().getTime()));

                SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                sdf5.setTimeZone(TimeZone.getTimeZone("UTC"));
                EndDate_formatted = sdf5.format(EndDate);
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            // Fallback after an IllegalArgumentException: it formats the current EndDate, then
            // recomputes EndDate one second later than the shifted end. Any further exception is
            // swallowed, and EndDate_formatted keeps its earlier value.
            try {
                SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                sdf5.setTimeZone(TimeZone.getTimeZone("UTC"));
                if (appointment.getEnd() != null) {
                    EndDate_formatted = sdf5.format(EndDate);
                    EndDate = new Date(appointment.getEnd().getTime() + 1000 + TimeZone.getTimeZone(timingGroup.getTimeZone().getCode()).getOffset(appointment.getEnd().getTime()) - TimeZone.getDefault().getOffset(appointment.getEnd().getTime()));
                }

            } catch (Exception e) {
                //parsing end date error
            }
        }
        // Bounds the timeline from StartDate to EndDate (EndDate may be null) using the timing
        // group and the appointment's startOffset.
        holder.datePickerTimeline.setInitialDate(StartDate, EndDate, timingGroup, appointment.startOffset);

        // The step's stored date is applied first. A non-null bookingData.selectedAppointmentDate
        // is applied after it and so wins.
        if (steps.get(current_step).getSelectedDate() != null) {
            holder.datePickerTimeline.setActiveDate(steps.get(current_step).getSelectedDate());
        }

        if (bookingData.selectedAppointmentDate != null || bookingData.selectedTime != null) {
            if (bookingData.selectedAppointmentDate != null) {
                holder.datePickerTimeline.setActiveDate(bookingData.selectedAppointmentDate);
            }
            if (bookingData.selectedTime != null) {
                // When a time was already chosen and the times list from an earlier load is still
                // held, the picker is rebuilt without a network call. Otherwise the times are
                // loaded for the stored date.
                if (availableTimes != null) {
                    TimeList = new String[availableTimes.size()];
                    for (int i = 0; i < availableTimes.size(); i++) {
                        TimeList[i] = availableTimes.get(i).getDisplayTime();
                    }
                    // Labels are cleared before the range changes, so the old label array is not
                    // applied to the new range. The picker then runs from 1 to n; for example,
                    // three times give values 1, 2 and 3.
                    holder.time_picker.setDisplayedValues(null);
                    holder.time_picker.setMaxValue(TimeList.length);
                    holder.time_picker.setMinValue(1);
                    holder.time_picker.setDisplayedValues(TimeList);
                    holder.time_picker.setWrapSelectorWheel(false);
                    // The stored option is restored only when it lies in 1..size. For example,
                    // option 4 with three times leaves the picker at its default.
                    if (steps.get(current_step).SelectedOption != -1 && steps.get(current_step).SelectedOption <= availableTimes.size()) {
                        holder.time_picker.setValue(steps.get(current_step).SelectedOption);
                    }
                    holder.time_picker.setVisibility(View.VISIBLE);
                    holder.select.setVisibility(View.VISIBLE);
                } else {
                    loadTimes(bookingData.selectedAppointmentDate, holder, true);
                }
            } else {
                loadTimes(bookingData.selectedAppointmentDate, holder, true);
            }
        } else { // This will make auto selection for nearest day/time
            // Auto selection uses the shifted start as the day, in the device zone. Passing true
            // to loadTimes makes it format this day in the device zone too.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(StartDate);
            loadTimes(calendar, holder, true);
            selectedCalendar = calendar;
            holder.datePickerTimeline.setActiveDate(selectedCalendar);
        }

        holder.datePickerTimeline.setOnDateSelectedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day, int dayOfWeek) {
                // Builds the tapped day and sets the calendar to UTC. loadTimes is called with
                // false, so its formatter also uses UTC for the requested day.
                selectedCalendar = new GregorianCalendar(year, month, day);
                selectedCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                loadTimes(selectedCalendar, holder, false);
            }

            @Override
            public void onDisabledDateSelected(int year, int month, int day, int dayOfWeek, boolean isDisabled) {
                selectedCalendar = new GregorianCalendar(year, month, day);
                selectedCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));

                SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                sdf5.setTimeZone(TimeZone.getTimeZone("UTC"));
                bookingDate = sdf5.format(selectedCalendar.getTime());
                holder.progressBar.setVisibility(View.GONE);
                holder.msg.setVisibility(View.VISIBLE);
                holder.time_picker.setVisibility(View.GONE);
                holder.msg.setText(context.getResources().getString(R.string.the_service_closed));
                holder.select.setVisibility(View.GONE);
            }
        });

        TimelineAdapter timelineAdapter = holder.datePickerTimeline.timelineView.adapter;
        // The service's excluded days mark timeline cells as deactivated. notifyDataSetChanged
        // redraws the timeline with them.
        timelineAdapter.deactivatedDates = bookingData.selectedService.getBookingOptions().appointment.excludedDays;
        timelineAdapter.notifyDataSetChanged();
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker value is 1-based, so value - 1 indexes TimeList and availableTimes.
                // For example, value 2 sends the second label and the second AvailableTime.
                if (selectedCalendar != null) {
                    finishListener.onFinish(selectedCalendar, holder.time_picker.getValue(), TimeList[holder.time_picker.getValue() - 1], availableTimes.get(holder.time_picker.getValue() - 1));
                } else {
                    finishListener.onFinish(bookingData.selectedAppointmentDate, holder.time_picker.getValue(), TimeList[holder.time_picker.getValue() - 1], availableTimes.get(holder.time_picker.getValue() - 1));
                }
            }
        });
    }

    /**
     * Hides earlier results, shows the spinner, sets bookingDate and requests that day's times.
     * Each callback compares the request's bookingDate with the field to drop stale replies. Here
     * showError only chooses the formatter zone: true keeps the device zone and false uses UTC.
     */
    public void loadTimes(Calendar calendar, ViewHolders holder, boolean showError) {
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.msg.setVisibility(View.GONE);
        holder.disclaimer.setVisibility(View.GONE);
        holder.time_picker.setVisibility(View.GONE);
        holder.select.setVisibility(View.GONE);

        SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        if (!showError) {
            sdf5.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        // With a null calendar, bookingDate keeps its previous value and that day is requested
        // again.
        if (calendar != null) {
            bookingDate = sdf5.format(calendar.getTime());
        }
        // For an active virtual service, the request is sent with the NOT_AVAILABLE transport
        // type.
        if (bookingData.selectedService.getBookingOptions() != null && bookingData.selectedService.getBookingOptions().virtual != null && bookingData.selectedService.getBookingOptions().virtual.active) {
            bookingData.SelectedTransportType = Ticket.TransportType.NOT_AVAILABLE;
        }

        SkiplinoCustomerApi getAppointmentTimes = ServiceGenerator.createService(SkiplinoCustomerApi.class);

        // The request carries the service id, the user's location from LocationService, the day
        // and the transport type. The response fills the shared availableTimes and TimeList.
        getAppointmentTimes.getServiceAvailableTime(this.bookingData.selectedService.id, LocationService.userLocation.lat, LocationService.userLocation.lng, bookingDate, this.bookingData.SelectedTransportType.toString()).enqueue(new AuthCallBack<RestResponse<List<AvailableTime>>>(this.context) {

            @Override
            public void onFailure(Throwable t, Call<RestResponse<List<AvailableTime>>> call) {
                super.onFailure(t, call);
                // A failure for a day that is no longer current is dropped before any message is
                // shown.
                if (!call.request().url().queryParameter("bookingDate").equals(bookingDate)) {
                    return;
                }

                BookingActivity bookingActivity = (BookingActivity) context;
                bookingActivity.processWarningException(call, new Exception("No network available, please check your WiFi or Data connection"), context.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection));
                holder.msg.setVisibility(View.VISIBLE);
                holder.msg.setText(context.getString(R.string.No_network_available_please_check_your_WiFi_or_Data_connection));
            }

            @Override
            public void onResponse(Response<RestResponse<List<AvailableTime>>> response, Call<RestResponse<List<AvailableTime>>> call) {
                // The stale check runs only when bookingDate is set; with a null bookingDate,
                // every response is applied.
                if (bookingDate != null && !call.request().url().queryParameter("bookingDate").equals(bookingDate)) {
                    return;
                }

                // The times are shown only for status 200 with a non-empty body whose list has at
                // least one entry; every other outcome falls to the branches below.
                if (checkStatusCode(HttpURLConnection.HTTP_OK) && !isEmptyResponse() && getBody().getData().size() > 0) {
                    availableTimes = getBody().getData();
                    holder.time_picker.setVisibility(View.VISIBLE);
                    TimeList = new String[availableTimes.size()];
                    for (int i = 0; i < availableTimes.size(); i++) {
                        TimeList[i] = availableTimes.get(i).getDisplayTime();
                    }
                    holder.time_picker.setDisplayedValues(null);
                    holder.time_picker.setMaxValue(TimeList.length);
                    holder.time_picker.setMinValue(1);
                    holder.time_picker.setDisplayedValues(TimeList);
                    holder.time_picker.setWrapSelectorWheel(false);
                    // -1 means no earlier selection. A stored option is restored only when it is
                    // at most the number of times returned.
                    if (steps.get(current_step).SelectedOption != -1) {
                        if (steps.get(current_step).SelectedOption <= availableTimes.size()) {
                            holder.time_picker.setValue(steps.get(current_step).SelectedOption);
                        }
                    }

                    holder.select.setVisibility(View.VISIBLE);
                    holder.disclaimer.setVisibility(View.VISIBLE);
                } else if (checkStatusCode(HttpURLConnection.HTTP_PAYMENT_REQUIRED)) {
                    holder.disclaimer.setVisibility(View.VISIBLE);
                    if (EndDate_formatted != null && holder.datePickerTimeline.isItLastDay()) {
                        // startOffset is treated as milliseconds and formatted as a UTC time of
                        // day. For example, 32,400,000 ms is nine hours and prints as 09:00 AM in
                        // an English locale.
                        SimpleDateFormat le = new SimpleDateFormat("hh:mm a");
                        le.setTimeZone(TimeZone.getTimeZone("UTC"));

                        String endTime = le.format(new Date(appointment.startOffset));
                        String errorMessage;
                        // If the next slot is today, only the time is reported. Otherwise the
                        // start plus startOffset is compared with now to pick between the
                        // current-slot and next-slot wording.
                        if (holder.datePickerTimeline.isNextAvailableSlotToday(context, appointment)) {
                            errorMessage = String.format(Locale.getDefault(), context.getResources().getString(R.string.no_available_appointment_on_this_time), endTime);
                        } else {
                            try {
                                assert appointment != null;
                                // If that sum is still in the future, the current-slot message is
                                // shown; otherwise the next-slot message is. A parse error in the
                                // start also falls back to the next-slot message.
                                Date endDate = new Date(DateUtils.parseDate(appointment.start).getTime() + (long) appointment.startOffset);

                                if (endDate.getTime() > new Date().getTime()) {
                                    errorMessage = String.format(Locale.getDefault(), context.getResources().getString(R.string.no_available_appointment_on_this_date_and_time), holder.datePickerTimeline.getCurrentAvailableSlot(appointment), endTime);
                                } else {
                                    errorMessage = String.format(Locale.getDefault(), context.getResources().getString(R.string.no_available_appointment_on_this_slots), holder.datePickerTimeline.getNextAvailableSlot(context, appointment), endTime);
                                }
                            } catch (Exception e) {
                                errorMessage = String.format(Locale.getDefault(), context.getResources().getString(R.string.no_available_appointment_on_this_slots), holder.datePickerTimeline.getNextAvailableSlot(context, appointment), endTime);
                            }
                        }
                        // This exception text goes to processWarningException, while the user sees
                        // errorMessage.
                        Exception exception = new Exception("The available slots for the selected date are fully booked. New slots will be available on ....");
                        holder.select.setVisibility(View.GONE);
                        BookingActivity bookingActivity = (BookingActivity) context;
                        bookingActivity.processWarningException(call, exception, errorMessage);
                        holder.msg.setVisibility(View.VISIBLE);
                        holder.msg.setText(errorMessage);
                    } else {
                        holder.select.setVisibility(View.GONE);
                        // This exact server text is swapped for the localized closed message; any
                        // other server message is shown and reported as sent.
                        if (getBody().getMessage().equals("This service is not available on this day. Please select another date.")) {
                            holder.msg.setVisibility(View.VISIBLE);
                            holder.msg.setText(context.getString(R.string.the_service_closed));

                            BookingActivity bookingActivity = (BookingActivity) context;
                            bookingActivity.processWarningException(call, new Exception(getBody().getMessage()), context.getString(R.string.the_service_closed));
                        } else {
                            BookingActivity bookingActivity = (BookingActivity) context;
                            bookingActivity.processWarningException(call, new Exception(getBody().getMessage()), getBody().getMessage());
                            holder.msg.setVisibility(View.VISIBLE);
                            holder.msg.setText(getBody().getMessage());
                        }
                    }
                } else {
                    // Covers other status codes and 200 responses with an empty body or an empty
                    // list.
                    holder.disclaimer.setVisibility(View.VISIBLE);
                    if (EndDate_formatted != null) {
                        // On the last day of a bounded range this builds the same slot message as
                        // the 402 branch; on other days the generic no-availability text is shown.
                        if (holder.datePickerTimeline.isItLastDay()) {
                            SimpleDateFormat le = new SimpleDateFormat("hh:mm a");
                            le.setTimeZone(TimeZone.getTimeZone("UTC"));

                            String endTime = le.format(new Date(appointment.startOffset));
                            String errorMessage;
                            if (holder.datePickerTimeline.isNextAvailableSlotToday(context, appointment)) {
                                errorMessage = String.format(Locale.getDefault(), context.getResources().getString(R.string.no_available_appointment_on_this_time), endTime);
                            } else {
                                try {
                                    assert appointment != null;
                                    Date endDate = new Date(DateUtils.parseDate(appointment.start).getTime() + (long) appointment.startOffset);
                                    if (endDate.getTime() > new Date().getTime()) {
                                        errorMessage = String.format(Locale.getDefault(), context.getResources().getString(R.string.no_available_appointment_on_this_date_and_time), holder.datePickerTimeline.getCurrentAvailableSlot(appointment), endTime);
                                    } else {
                                        errorMessage = String.format(Locale.getDefault(), context.getResources().getString(R.string.no_available_appointment_on_this_slots), holder.datePickerTimeline.getNextAvailableSlot(context, appointment), endTime);
                                    }
                                } catch (Exception e) {
                                    errorMessage = String.format(Locale.getDefault(), context.getResources().getString(R.string.no_available_appointment_on_this_slots), holder.datePickerTimeline.getNextAvailableSlot(context, appointment), endTime);
                                }
                            }
                            Exception exception = new Exception("The available slots for the selected date are fully booked. New slots will be available on ....");
                            holder.select.setVisibility(View.GONE);
                            BookingActivity bookingActivity = (BookingActivity) context;
                            bookingActivity.processWarningException(call, exception, errorMessage);
                            holder.msg.setVisibility(View.VISIBLE);
                            holder.msg.setText(errorMessage);
                        } else {
                            Exception exception = new Exception("The available slots for the selected date is fully booked. Please select another date");
                            holder.select.setVisibility(View.GONE);
                            BookingActivity bookingActivity = (BookingActivity) context;
                            bookingActivity.processWarningException(call, exception, context.getString(R.string.no_available_appointment));
                            holder.msg.setVisibility(View.VISIBLE);
                            holder.msg.setText(context.getString(R.string.no_available_appointment));
                        }
                    } else {
                        // With no end date, only the generic no-availability text is used.
                        Exception exception = new Exception("The available slots for the selected date is fully booked. Please select another date");
                        holder.select.setVisibility(View.GONE);
                        BookingActivity bookingActivity = (BookingActivity) context;
                        bookingActivity.processWarningException(call, exception, context.getString(R.string.no_available_appointment));
                        holder.msg.setVisibility(View.VISIBLE);
                        holder.msg.setText(context.getString(R.string.no_available_appointment));
                    }
                }
            }

            @Override
            public void onFinish() {
                // Hides only the time-loading spinner; the message, picker and select keep
                // whatever state the branches above set.
                holder.progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Finds the cell's views by id. LoadingProgressBar and layout cover the group refresh, while
     * progressBar, msg, disclaimer, time_picker and select cover the time loading.
     */
    public class ViewHolders extends RecyclerView.ViewHolder {

        public TextView msg, disclaimer;
        public ProgressBar progressBar,LoadingProgressBar;
        public LinearLayout layout;

        public DatePickerTimeline datePickerTimeline;
        public NumberPicker time_picker;
        public Button select;

        public ViewHolders(@NonNull View itemView) {
            super(itemView);
            datePickerTimeline = itemView.findViewById(R.id.dateTimeline);
            disclaimer = itemView.findViewById(R.id.disclaimer);
            select = itemView.findViewById(R.id.btn_set);
            progressBar = itemView.findViewById(R.id.progressBar);
            msg = itemView.findViewById(R.id.msg);
            time_picker = itemView.findViewById(R.id.time_picker);
            layout = itemView.findViewById(R.id.layout);
            LoadingProgressBar = itemView.findViewById(R.id.LoadingProgressBar);
        }
    }

    /**
     * selectedOption is the 1-based picker value, timeString is TimeList at selectedOption - 1,
     * and availableTime is the entry at the same index.
     */
    public interface FinishListener {
        void onFinish(Calendar calendar, int selectedOption, String timeString, AvailableTime availableTime);
    }
}
