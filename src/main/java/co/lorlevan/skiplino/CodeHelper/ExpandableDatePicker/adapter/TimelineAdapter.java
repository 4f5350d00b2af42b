/*
 * Shows one day cell per position, starting at the date held by the TimelineView, and also finds
 * the next usable date for an appointment. onBindViewHolder works out each cell's date from that
 * start date plus its position. It greys out days that are not working days of the timing group or
 * that fall inside an excluded range, then attaches a TimelineDateClickListener. That listener
 * writes back selectedPosition, selectedView and isSelectedDisabled, which binding also sets, so
 * the adapter and its click listeners share the selection state. getNextAvailableSlot needs
 * timingGroup and deactivatedDates to be assigned, and endDate bounds both the item count and that
 * search.
 */
package co.lorlevan.skiplino.CodeHelper.ExpandableDatePicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.CodeHelper.ExpandableDatePicker.OnDateSelectedListener;
import co.lorlevan.skiplino.CodeHelper.ExpandableDatePicker.TimelineView;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.Models.Service;
import co.lorlevan.skiplino.Models.TimingGroup;
import co.lorlevan.skiplino.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * It is adapter class for callender view
 */
public class TimelineAdapter extends RecyclerView.Adapter {

    /**
     * Supplies the date shown at position 0, the normal and disabled text colours, and the
     * resources for the cell backgrounds.
     */
    public TimelineView timelineView;
    /**
     * Called by TimelineDateClickListener when a cell is tapped; if it is null, a tap only changes
     * the highlight.
     */
    public OnDateSelectedListener listener;
    /**
     * True when the highlighted cell is a disabled day; the click listener reads it to choose
     * which colours to restore on the old cell. Binding sets it only for position 0, and only to
     * true.
     */
    public boolean isSelectedDisabled;
    public TimingGroup timingGroup;
    /**
     * Each entry is an inclusive start/end range parsed with the backend date format; recurring
     * entries match the same day and month in any year.
     */
    public List<Service.Appointment.ExcludedDays> deactivatedDates;
    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7, so slot 0 of this array is
     * never read.
     */
    public static final String[] WEEK_DAYS = DateFormatSymbols.getInstance().getShortWeekdays();
    /**
     * Indexed by Calendar.MONTH, from 0 for January to 11 for December.
     */
    public static final String[] MONTH_NAME = DateFormatSymbols.getInstance().getShortMonths();
    /**
     * Reused by every bind; each bind resets the year, month, day and time before stepping
     * forward, so no date carries over between cells.
     */
    public Calendar calendar = Calendar.getInstance();

    /**
     * Position whose cell gets the highlighted background; the click listener updates it on each
     * tap.
     */
    public int selectedPosition;
    /**
     * Last highlighted cell view, kept so a tap can clear its background before another cell is
     * highlighted.
     */
    public View selectedView;
    public Date startDate;
    public Date endDate;
    /**
     * Milliseconds added to the start of today in getNextAvailableSlot; zero means midnight.
     */
    public long startDayOffset = 0L;

    public TimelineAdapter(TimelineView timelineView, int selectedPosition) {
        this.timelineView = timelineView;
        this.selectedPosition = selectedPosition;
    }

    /**
     * With an end date, counts whole days from startDate to endDate inclusive: the 1st to the 3rd
     * is a 2-day difference plus 1, giving 3 cells. startDate must then be non-null. Without an
     * end date the list is treated as unbounded.
     */
    @Override
    public int getItemCount() {
        if (endDate != null) {
            long diff = endDate.getTime() - startDate.getTime();
            return (int) (TimeUnit.MILLISECONDS.toDays(diff)) + 1;
        }

        return Integer.MAX_VALUE;
    }

    /**
     * Returns the first date that is a working day and lies in no excluded range, formatted in the
     * timing group's zone, or null when endDate is unset. The search starts from now, adds days
     * based on the offset and working-hour checks, then moves up to endDate, then steps one day at
     * a time.
     */
    public String getNextAvailableSlot(Context context, Service.Appointment appointment) {

        SimpleDateFormat slotFormat = new SimpleDateFormat("EEE, dd-MM-yyyy HH:mm");
        final TimeZone timeZonePlace = TimeZone.getTimeZone(timingGroup.getTimeZone().getCode());
        slotFormat.setTimeZone(timeZonePlace);
        Date calendarDate;
        if (endDate != null)
            calendarDate = endDate;
        else
            return null;
        // Current instant, read in the place's time zone so its day, month and weekday fields
        // match that place.
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTimeZone(TimeZone.getTimeZone(timingGroup.getTimeZone().getCode()));

        Calendar dayCalendar = Calendar.getInstance(timeZonePlace);
        /*
         * Start of today shifted by the configured start offset
         */

        dayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        dayCalendar.set(Calendar.MINUTE, 0);
        dayCalendar.set(Calendar.SECOND, 0);
        // Shifts midnight by startDayOffset; for example, an offset of 3,600,000 ms gives 01:00
        // today.
        dayCalendar.setTimeInMillis(dayCalendar.getTimeInMillis() + startDayOffset);

        //skip today when not day-scheduled and the offset start is still ahead
        if (!appointment.scheduling.equals("day") && dayCalendar.after(tempCalendar)) {
            tempCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        Calendar currentCalendar = Calendar.getInstance(timeZonePlace);


        // When isBeforeWorkingHour reports false, one more day is added; otherwise a day is added
        // only if now is already later than the offset start of today.
        if (!timingGroup.getWorkingTime().isBeforeWorkingHour(timingGroup.getTimeZone().getCode())) {
            tempCalendar.add(Calendar.DAY_OF_YEAR, 1);
        } else if (timingGroup.getWorkingTime().isBeforeWorkingHour(timingGroup.getTimeZone().getCode())) {
            if (currentCalendar.after(dayCalendar)) {
                tempCalendar.add(Calendar.DAY_OF_YEAR, 1);
            }
        }

        /*
         * Till Maximum day
         */
        if (getItemCount() > 1) {
            // Only when more than one cell is shown: adds whole days until the candidate is at or
            // after endDate.
            while (calendarDate.getTime() > tempCalendar.getTime().getTime()) {
                tempCalendar.add(Calendar.DAY_OF_YEAR, 1);
            }
        }

        // Ends only by returning; each rejected date adds one day and is checked again.
        while (true) {
            boolean isCalendarDate = false;
            if (timingGroup.getWorkingTime().isItWorkingDay(tempCalendar.get(Calendar.DAY_OF_WEEK))) {

                //Check whether the date falls in an excluded range


                for (Service.Appointment.ExcludedDays deactivatedDateTemp : deactivatedDates) {
                    // Expands the range into one UTC calendar per day, with both start and end
                    // included, since compareTo < 1 means not after the end.
                    ArrayList<Calendar> calendarArrayList1 = new ArrayList<>();
                    Calendar tStart = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    tStart.setTime(DateUtils.parseDate(deactivatedDateTemp.startDate, Constants.dateFormatForBackend));
                    Calendar tEnd = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    tEnd.setTime(DateUtils.parseDate(deactivatedDateTemp.endDate, Constants.dateFormatForBackend));
                    while (tStart.compareTo(tEnd) < 1) {
                        calendarArrayList1.add((Calendar) tStart.clone());
                        tStart.add(Calendar.DAY_OF_MONTH, 1);

                    }
                    for (Calendar currentDate : calendarArrayList1) {
                        // Recurring ranges match on day and month only, so a 25 Dec entry excludes
                        // 25 Dec of every year; other ranges also need the year to match.
                        if (deactivatedDateTemp.recurring) {
                            if (currentDate.get(Calendar.DAY_OF_MONTH) == tempCalendar.get(Calendar.DAY_OF_MONTH) && currentDate.get(Calendar.MONTH) == tempCalendar.get(Calendar.MONTH)) {
                                isCalendarDate = true;
                                break;
                            }
                        } else if (currentDate.get(Calendar.DAY_OF_MONTH) == tempCalendar.get(Calendar.DAY_OF_MONTH) && currentDate.get(Calendar.MONTH) == tempCalendar.get(Calendar.MONTH) && currentDate.get(Calendar.YEAR) == tempCalendar.get(Calendar.YEAR)) {
                            isCalendarDate = true;
                            break;
                        }
                    }
                    // One matching range is enough, so the remaining ranges are skipped.
                    if (isCalendarDate) {
                        break;
                    }

                }


                if (!isCalendarDate) {
                    SimpleDateFormat slotFormat1;
                    // Right-to-left layouts show day-month-year and others year-month-day; both
                    // start with the short weekday name.
                    if (OtherUtilises.checkRTL(context)) {
                        slotFormat1 = new SimpleDateFormat("EEE, dd-MM-yyyy");
                    } else {
                        slotFormat1 = new SimpleDateFormat("EEE, yyyy-MM-dd");
                    }
                    slotFormat1.setTimeZone(timeZonePlace);
                    return slotFormat1.format(tempCalendar.getTime());
                } else {
                    tempCalendar.add(Calendar.DAY_OF_YEAR, 1);
                }
            } else {
                tempCalendar.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
    }

    /**
     * Works out the cell's date, draws the cell as selected, normal or disabled, and attaches a
     * click listener that holds that date. A cell is disabled when its weekday is not a working
     * day or its date lies in an excluded range. Without a timingGroup no drawing is done and the
     * cell counts as enabled.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        boolean isDisabled = false;
        // Starts from the TimelineView's date at 01:00 and adds position days, so position 0 is
        // that date and position 3 is three days later, with month and year rolling over as
        // needed.
        calendar.set(timelineView.getYear(), timelineView.getMonth(), timelineView.getDate(), 1, 0, 0);
        calendar.add(Calendar.DAY_OF_YEAR, position);
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        if (timingGroup != null) {
            viewHolder.monthView.setTextColor(timelineView.getMonthTextColor());
            viewHolder.dateView.setTextColor(timelineView.getDateTextColor());
            viewHolder.dayView.setTextColor(timelineView.getDayTextColor());
            viewHolder.dayView.setText(WEEK_DAYS[dayOfWeek].toUpperCase(Locale.US));
            viewHolder.monthView.setText(MONTH_NAME[month].toUpperCase(Locale.US));
            viewHolder.dateView.setText(String.format("%d", dayOfMonth));
            // The selected cell gets the highlighted background and white text; its view is
            // remembered so a later tap can clear it.
            if (selectedPosition == position) {
                viewHolder.rootView.setBackground(timelineView.getResources().getDrawable(R.drawable.date_picker_background_shape));
                viewHolder.monthView.setTextColor(Color.WHITE);
                viewHolder.dateView.setTextColor(Color.WHITE);
                viewHolder.dayView.setTextColor(Color.WHITE);
                selectedView = viewHolder.rootView;
            } else
                viewHolder.rootView.setBackground(null);

            boolean isSpecificDisabled = false;
            // Non-working weekdays get the disabled colours, plus the disabled highlight if this
            // cell is the selected one.
            if (timingGroup == null || timingGroup.getWorkingTime().isItWorkingDay(dayOfWeek)) //Disabled based on weekly base holiday
                isSpecificDisabled = false;
            else {
                isSpecificDisabled = true;


                viewHolder.monthView.setTextColor(timelineView.getDisabledDateColor());
                viewHolder.dateView.setTextColor(timelineView.getDisabledDateColor());
                viewHolder.dayView.setTextColor(timelineView.getDisabledDateColor());
                if (selectedPosition == position) {
                    viewHolder.rootView.setBackground(timelineView.getResources().getDrawable(R.drawable.date_picker_background_shape_disabled));
                } else
                    viewHolder.rootView.setBackground(null);
                // Only position 0 sets isSelectedDisabled here, and this code never sets it back
                // to false.
                if (position == 0)
                    isSelectedDisabled = true;

            }

            // Excluded ranges are checked only for working days, because a non-working day is
            // already disabled; a null list means no exclusions.
            if (!isSpecificDisabled && deactivatedDates != null) {
                for (Service.Appointment.ExcludedDays deactivatedDateTemp : deactivatedDates) {

                    ArrayList<Calendar> calendarArrayList = new ArrayList<>();
                    Calendar tStart = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    tStart.setTime(DateUtils.parseDate(deactivatedDateTemp.startDate, Constants.dateFormatForBackend));
                    Calendar tEnd = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    tEnd.setTime(DateUtils.parseDate(deactivatedDateTemp.endDate, Constants.dateFormatForBackend));
                    while (tStart.compareTo(tEnd) < 1) {
                        calendarArrayList.add((Calendar) tStart.clone());
                        tStart.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    for (Calendar currentDate : calendarArrayList) {
                        if (deactivatedDateTemp.recurring) {
                            if (currentDate.get(Calendar.DAY_OF_MONTH) == dayOfMonth && currentDate.get(Calendar.MONTH) == month) {
                                isSpecificDisabled = true;

                                viewHolder.monthView.setTextColor(timelineView.getDisabledDateColor());
                                viewHolder.dateView.setTextColor(timelineView.getDisabledDateColor());
                                viewHolder.dayView.setTextColor(timelineView.getDisabledDateColor());
                                if (selectedPosition == position) {
                                    viewHolder.rootView.setBackground(timelineView.getResources().getDrawable(R.drawable.date_picker_background_shape_disabled));
                                } else
                                    viewHolder.rootView.setBackground(null);
                                if (position == 0)
                                    isSelectedDisabled = true;
                                break;
                            }
                        } else if (currentDate.get(Calendar.DAY_OF_MONTH) == dayOfMonth && currentDate.get(Calendar.MONTH) == month && currentDate.get(Calendar.YEAR) == year) {

                            isSpecificDisabled = true;

                            viewHolder.monthView.setTextColor(timelineView.getDisabledDateColor());
                            viewHolder.dateView.setTextColor(timelineView.getDisabledDateColor());
                            viewHolder.dayView.setTextColor(timelineView.getDisabledDateColor());
                            if (selectedPosition == position) {
                                viewHolder.rootView.setBackground(timelineView.getResources().getDrawable(R.drawable.date_picker_background_shape_disabled));
                            } else
                                viewHolder.rootView.setBackground(null);
                            if (position == 0)
                                isSelectedDisabled = true;
                            break;
                        }
                    }
                    // Stops at the first range that contains this date.
                    if (isSpecificDisabled)
                        break;
                }
            }

            // Any disabled case above makes the click listener call onDisabledDateSelected instead
            // of onDateSelected.
            if (!isSpecificDisabled && timingGroup.getWorkingTime().isItWorkingDay(dayOfWeek)) {
                isDisabled = false;
            } else {
                isDisabled = true;
            }
        }
        /*
         *
         * Actual Click event performed here in selecting the Date
         *
         */
        final boolean disabled = isDisabled;

        // A new listener on each bind captures this cell's date and disabled flag, so a recycled
        // view acts on its current date.
        viewHolder.rootView.setOnClickListener(new TimelineDateClickListener(this, disabled, position, year, month, dayOfMonth, dayOfWeek));


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The false flag leaves attaching the view to the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.date_picker_timeline_item_layout, viewGroup, false);
        return new ViewHolder(view);
    }


    /**
     * Holds the three text views and the clickable root of one day cell.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView monthView;
        public final TextView dateView;
        public final TextView dayView;
        public View rootView;

        public ViewHolder(View view) {
            super(view);
            monthView = (TextView) view.findViewById(R.id.monthView);
            dateView = (TextView) view.findViewById(R.id.dateView);
            dayView = (TextView) view.findViewById(R.id.dayView);
            rootView = (View) view.findViewById(R.id.rootView);
        }
    }
}
