package co.lorlevan.skiplino.CodeHelper.ExpandableDatePicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;
import co.lorlevan.skiplino.Models.Service;
import co.lorlevan.skiplino.Models.TimingGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Day picker of the appointment screens: a horizontal timeline of the bookable days from the
 * appointment start to its end (or without end), with weekly closed days and excluded days shown
 * disabled. It also answers when the next slots open once the last day is fully booked.
 */
public class DatePickerTimeline extends LinearLayout {

    public TimelineView timelineView;

    public DatePickerTimeline(Context context) {
        this(context, null);
    }

    public DatePickerTimeline(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        timelineView = new TimelineView(context);
        addView(timelineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the days from startDate to endDate (endless when endDate is null). startOffset is the
     * time of day, in milliseconds after midnight, at which a new day's slots open.
     */
    public void setInitialDate(Date startDate, Date endDate, TimingGroup timingGroup, long startOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        timelineView.adapter.startDate = startDate;
        timelineView.adapter.endDate = endDate;
        timelineView.adapter.timingGroup = timingGroup;
        timelineView.adapter.startDayOffset = startOffset;
        timelineView.setInitialDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Marks the given day as selected and scrolls to it. A day outside the shown range leaves the
     * selection as it was.
     */
    public void setActiveDate(Calendar date) {
        Calendar first = Calendar.getInstance();
        first.set(timelineView.getYear(), timelineView.getMonth(), timelineView.getDate(), 1, 0, 0);
        first.set(Calendar.MILLISECOND, 0);
        Calendar day = Calendar.getInstance();
        day.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 1, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        int position = Math.round((day.getTimeInMillis() - first.getTimeInMillis()) / (float) (24 * 60 * 60 * 1000));
        if (position < 0 || position >= timelineView.adapter.getItemCount())
            return;
        timelineView.adapter.selectedPosition = position;
        timelineView.adapter.notifyDataSetChanged();
        timelineView.scrollToPosition(position);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        timelineView.adapter.listener = listener;
    }

    /**
     * True when the selected day is the last day of a range that has an end.
     */
    public boolean isItLastDay() {
        return timelineView.adapter.endDate != null
                && timelineView.adapter.selectedPosition == timelineView.adapter.getItemCount() - 1;
    }

    /**
     * True when today, in the branch's time zone, is a working day whose slots open
     * (midnight plus startOffset) later today.
     */
    public boolean isNextAvailableSlotToday(Context context, Service.Appointment appointment) {
        TimingGroup timingGroup = timelineView.adapter.timingGroup;
        TimeZone timeZonePlace = TimeZone.getTimeZone(timingGroup.getTimeZone().getCode());
        Calendar now = Calendar.getInstance(timeZonePlace);
        Calendar opening = Calendar.getInstance(timeZonePlace);
        opening.set(Calendar.HOUR_OF_DAY, 0);
        opening.set(Calendar.MINUTE, 0);
        opening.set(Calendar.SECOND, 0);
        opening.set(Calendar.MILLISECOND, 0);
        opening.setTimeInMillis(opening.getTimeInMillis() + appointment.startOffset);
        return timingGroup.getWorkingTime().isItWorkingDay(now.get(Calendar.DAY_OF_WEEK)) && opening.after(now);
    }

    /**
     * The day of the appointment start plus startOffset, in the branch's time zone.
     */
    public String getCurrentAvailableSlot(Service.Appointment appointment) {
        SimpleDateFormat slotFormat = new SimpleDateFormat("EEE, yyyy-MM-dd");
        slotFormat.setTimeZone(TimeZone.getTimeZone(timelineView.adapter.timingGroup.getTimeZone().getCode()));
        return slotFormat.format(new Date(DateUtils.parseDate(appointment.start).getTime() + appointment.startOffset));
    }

    public String getNextAvailableSlot(Context context, Service.Appointment appointment) {
        return timelineView.adapter.getNextAvailableSlot(context, appointment);
    }
}
