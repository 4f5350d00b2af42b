/*
 * Handles a tap on one day cell, using the date and disabled flag captured when the cell was
 * bound. It first restores the cell held in the adapter's shared selectedView, using
 * isSelectedDisabled to pick normal or disabled text colours. Then it highlights the tapped view,
 * records it as the adapter's selection and notifies the adapter's listener if one is set.
 * Disabled dates are also highlighted and recorded, but with disabled styling and through
 * onDisabledDateSelected.
 */
package co.lorlevan.skiplino.CodeHelper.ExpandableDatePicker.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import co.lorlevan.skiplino.R;

public class TimelineDateClickListener implements View.OnClickListener {
    /**
     * Decides both how the tapped cell is styled and which listener callback is made.
     */
    public final boolean isDisabled;
    public final int year;
    /**
     * Calendar.MONTH value, 0 for January, passed to the listener unchanged.
     */
    public final int month;
    public final int dayOfMonth;
    public final int dayOfWeek;
    public final int position;
    public final TimelineAdapter adapter;

    public TimelineDateClickListener(TimelineAdapter adapter, boolean isDisabled, int position, int year, int month, int dayOfMonth, int dayOfWeek) {
        this.adapter = adapter;
        this.isDisabled = isDisabled;
        this.position = position;
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        this.dayOfWeek = dayOfWeek;
    }

    public void onClick(View view) {
        // Nothing needs restoring until some cell has been highlighted.
        if (this.adapter.selectedView != null) {
            this.adapter.selectedView.setBackground(null);
            // The old cell's disabled flag decides its restored text colours; normal days get a
            // fixed colour.
            if (!this.adapter.isSelectedDisabled) {
                ((TextView) this.adapter.selectedView.findViewById(R.id.monthView)).setTextColor(Color.parseColor("#323542"));
                ((TextView) this.adapter.selectedView.findViewById(R.id.dateView)).setTextColor(Color.parseColor("#323542"));
                ((TextView) this.adapter.selectedView.findViewById(R.id.dayView)).setTextColor(Color.parseColor("#323542"));
            } else {
                ((TextView) this.adapter.selectedView.findViewById(R.id.monthView)).setTextColor(this.adapter.timelineView.getDisabledDateColor());
                ((TextView) this.adapter.selectedView.findViewById(R.id.dateView)).setTextColor(this.adapter.timelineView.getDisabledDateColor());
                ((TextView) this.adapter.selectedView.findViewById(R.id.dayView)).setTextColor(this.adapter.timelineView.getDisabledDateColor());
            }
        }
        // Enabled path: selected background and white text (-1 is opaque white as an ARGB int),
        // then the adapter's selection state is updated before onDateSelected is called.
        if (!this.isDisabled) {
            view.setBackground(this.adapter.timelineView.getResources().getDrawable(R.drawable.date_picker_background_shape));
            ((TextView) view.findViewById(R.id.monthView)).setTextColor(-1);
            ((TextView) view.findViewById(R.id.dateView)).setTextColor(-1);
            ((TextView) view.findViewById(R.id.dayView)).setTextColor(-1);
            // These writes keep later binds and the next tap consistent with this selection.
            this.adapter.selectedPosition = this.position;
            this.adapter.selectedView = view;
            this.adapter.isSelectedDisabled = false;
            if (this.adapter.listener != null)
                this.adapter.listener.onDateSelected(this.year, this.month, this.dayOfMonth, this.dayOfWeek);
        } else {
            view.setBackground(this.adapter.timelineView.getResources().getDrawable(R.drawable.date_picker_background_shape_disabled));
            ((TextView) view.findViewById(R.id.monthView)).setTextColor(this.adapter.timelineView.getDisabledDateColor());
            ((TextView) view.findViewById(R.id.dateView)).setTextColor(this.adapter.timelineView.getDisabledDateColor());
            ((TextView) view.findViewById(R.id.dayView)).setTextColor(this.adapter.timelineView.getDisabledDateColor());
            // A disabled date is still recorded as the selection, so the next tap restores it with
            // disabled colours.
            this.adapter.selectedPosition = this.position;
            this.adapter.selectedView = view;
            this.adapter.isSelectedDisabled = true;
            // isDisabled is always true on this path.
            if (this.adapter.listener != null)
                this.adapter.listener.onDisabledDateSelected(this.year, this.month, this.dayOfMonth, this.dayOfWeek, this.isDisabled);
        }
    }
}
