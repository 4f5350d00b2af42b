package co.lorlevan.skiplino.CodeHelper.ExpandableDatePicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.CodeHelper.ExpandableDatePicker.adapter.TimelineAdapter;

/**
 * The horizontal row of days of DatePickerTimeline. Row 0 is the day set by setInitialDate; the
 * adapter counts every other row from it and reads the colours from here.
 */
public class TimelineView extends RecyclerView {

    public TimelineAdapter adapter;

    private int monthTextColor = Color.parseColor("#323542");
    private int dateTextColor = Color.parseColor("#323542");
    private int dayTextColor = Color.parseColor("#323542");
    private int disabledDateColor = Color.parseColor("#BDBDBD");

    private int year, month, date;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new TimelineAdapter(this, -1);
        setAdapter(adapter);
    }

    /**
     * Sets the first day shown. month is zero-based, as in Calendar.MONTH.
     */
    public void setInitialDate(int year, int month, int date) {
        this.year = year;
        this.month = month;
        this.date = date;
        adapter.notifyDataSetChanged();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDate() {
        return date;
    }

    public int getMonthTextColor() {
        return monthTextColor;
    }

    public int getDateTextColor() {
        return dateTextColor;
    }

    public int getDayTextColor() {
        return dayTextColor;
    }

    public int getDisabledDateColor() {
        return disabledDateColor;
    }
}
