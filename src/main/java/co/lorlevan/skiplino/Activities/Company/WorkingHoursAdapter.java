/*
 * Lists a branch's weekly working hours, one row per time slot, showing only today's rows until a
 * row is tapped. The constructor walks the branch's timing group from Sunday to Saturday and fills
 * the parallel lists days and Times, and getItemCount works out the same count again from the
 * branch. onBindViewHolder reads both lists by position and groups consecutive slots of one day
 * under a single label. It uses the shared showFlag and DayName to show either only today's rows
 * or all of them. A tap on any row flips showFlag and rebinds the rows, which switches the list
 * between the two views.
 */
package co.lorlevan.skiplino.Activities.Company;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorlevan.skiplino.Models.Branch;
import co.lorlevan.skiplino.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class WorkingHoursAdapter extends RecyclerView.Adapter {


    public Context context;
    /**
     * days and Times always grow together, so they have the same length and line up by index:
     * entry i of days is the day label for the slot text at entry i of Times.
     */
    public ArrayList<String> days = new ArrayList<>();
    public ArrayList<String> Times = new ArrayList<>();
    public Branch branch;
    /**
     * This is the RecyclerView that shows this adapter. When the list collapses, its attached
     * child views are hidden directly.
     */
    public RecyclerView WorkingHoursRc;
    /**
     * true means collapsed, with only today's rows visible, and false means every row is visible.
     * The list starts collapsed.
     */
    public boolean showFlag = true;
    /**
     * Holds the localized name of today and is set on every bind from the calendar. It is " "
     * until the first bind.
     */
    public String DayName = " ";

    public int hudeItemCount = 0;

    public WorkingHoursAdapter(Context context, Branch branch, RecyclerView WorkingHoursRc) {
        this.context = context;
        this.branch = branch;
        this.WorkingHoursRc = WorkingHoursRc;
        // Every weekday block follows the same pattern. A non-null slot list adds one day and
        // "start - end" pair per slot, with start and end converted using the branch time zone's
        // code. A null list adds one pair of the day and the close string. A non-null empty list
        // adds nothing, so that day gets no row at all. For example, two Sunday slots and a null
        // Monday give days of Sunday, Sunday, Monday and times of "start1 - end1", "start2 -
        // end2", close.
        if (branch.getTimingGroup().getWorkingTime().getSunday() != null) {
            for (int i = 0; i < branch.getTimingGroup().getWorkingTime().getSunday().size(); i++) {
                StringListHelper.addString(context, R.string.Sunday, days);
                Times.add(branch.getTimingGroup().getWorkingTime().getSunday().get(i).getStartBasedOnCompanyTimeZone(branch.getTimingGroup().getTimeZone().getCode()) + " - " + branch.getTimingGroup().getWorkingTime().getSunday().get(i).getEndBasedOnCompanyTimeZone(branch.getTimingGroup().getTimeZone().getCode()));

            }
        } else {
            StringListHelper.addString(context, R.string.Sunday, days);
            StringListHelper.addString(context, R.string.close, Times);
        }
        if (branch.getTimingGroup().getWorkingTime().getMonday() != null) {
            for (int i = 0; i < branch.getTimingGroup().getWorkingTime().getMonday().size(); i++) {
                StringListHelper.addString(context, R.string.Monday, days);

                Times.add(branch.getTimingGroup().getWorkingTime().getMonday().get(i).getStartBasedOnCompanyTimeZone(branch.getTimingGroup().getTimeZone().getCode()) + " - " + branch.getTimingGroup().getWorkingTime().getMonday().get(i).getEndBasedOnCompanyTimeZone(branch.getTimingGroup().getTimeZone().getCode()));
            }
        } else {
            StringListHelper.addString(context, R.string.Monday, days);
            StringListHelper.addString(context, R.string.close, Times);
        }
        if (branch.getTimingGroup().getWorkingTime().getTuesday() != null) {
            for (int i = 0; i < branch.getTimingGroup().getWorkingTime().getTuesday().size(); i++) {
                StringListHelper.addString(context, R.string.Tuesday, days);
                Times.add(branch.getTimingGroup().getWorkingTime().getTuesday().get(i).getStartBasedOnCompanyTimeZone(branch.getTimingGroup().getTimeZone().getCode()) + " - " + branch.getTimingGroup().getWorkingTime().getTuesday().get(i).getEndBasedOnCompanyTimeZone(branch.getTimingGroup().getTimeZone().getCode()));
            }
        } else {
            StringListHelper.addString(context, R.string.Tuesday, days);
            StringListHelper.addString(context, R.string.close, Times);
        }
        if (branch.getTimingGroup().getWorkingTime().getWednesday() != null) {
            for (int i = 0; i < branch.getTimingGroup().getWorkingTime().getWednesday().size(); i++) {
                StringListHelper.addString(context, R.string.Wednesday, days);
                Times.add(branch.getTimingGroup().getWorkingTime().getWednesday().get(i).getStartBasedOnCompanyTimeZone(branch.getTimingGroup().getTimeZone().getCode()) + " - " + branch.getTimingGroup().getWorkingTime().getWednesday().get(i).getEndBasedOnCompanyTimeZone(branch.getTimingGroup().getTimeZone().getCode()));

            }
        } else {
            StringListHelper.addString(context, R.string.Wednesday, days);
            StringListHelper.addString(context, R.string.close, Times);
        }
        if (branch.getTimingGroup().getWorkingTime().getThursday() != null) {
            for (int i = 0; i < branch.getTimingGroup().getWorkingTime().getThursday().size(); i++) {
                StringListHelper.addString(context, R.string.Thursday, days);
                Times.add(branch.getTimingGroup().getWorkingTime().getThursday().get(i).getStartBasedOnCompanyTimeZone(branch.getTimingGroup().getTimeZone().getCode()) + " - " + branch.getTimingGroup().getWorkingTime().getThursday().get(i).getEndBasedOnCompanyTimeZone(branch.getTimingGroup().getTimeZone().getCode()));
            }

        } else {
            StringListHelper.addString(context, R.string.Thursday, days);
            StringListHelper.addString(context, R.string.close, Times);
        }
        if (branch.getTimingGroup().getWorkingTime().getFriday() != null) {
            for (int i = 0; i < branch.getTimingGroup().getWorkingTime().getFriday().size(); i++) {
                StringListHelper.addString(context, R.string.Friday, days);
                Times.add(branch.getTimingGroup().getWorkingTime().getFriday().get(i).getStartBasedOnCompanyTimeZone(branch.getTimingGroup().getTimeZone().getCode()) + " - " + branch.getTimingGroup().getWorkingTime().getFriday().get(i).getEndBasedOnCompanyTimeZone(branch.getTimingGroup().getTimeZone().getCode()));
            }

        } else {
            StringListHelper.addString(context, R.string.Friday, days);
            StringListHelper.addString(context, R.string.close, Times);

        }
        if (branch.getTimingGroup().getWorkingTime().getSaturday() != null) {
            for (int i = 0; i < branch.getTimingGroup().getWorkingTime().getSaturday().size(); i++) {
                StringListHelper.addString(context, R.string.Saturday, days);
                Times.add(branch.getTimingGroup().getWorkingTime().getSaturday().get(i).getStartBasedOnCompanyTimeZone(branch.getTimingGroup().getTimeZone().getCode()) + " - " + branch.getTimingGroup().getWorkingTime().getSaturday().get(i).getEndBasedOnCompanyTimeZone(branch.getTimingGroup().getTimeZone().getCode()));

            }
        } else {
            StringListHelper.addString(context, R.string.Saturday, days);
            StringListHelper.addString(context, R.string.close, Times);
        }
    }

    /**
     * Counts rows with the same rules as the constructor: the number of slots for a non-null day
     * and one for a null day. For example, two Sunday slots, a null Monday and one slot on each of
     * the other five days give 2 + 1 + 5 = 8, which matches days.size(). The count is read from
     * the branch on every call, so it only matches the lists while the branch's timing data stays
     * as it was at construction.
     */
    public int getItemCount() {
        int Days = 0;
        if (branch.getTimingGroup().getWorkingTime().getSunday() != null) {
            Days = Days + branch.getTimingGroup().getWorkingTime().getSunday().size();
        } else {
            Days++;
        }
        if (branch.getTimingGroup().getWorkingTime().getMonday() != null) {
            Days = Days + branch.getTimingGroup().getWorkingTime().getMonday().size();
        } else {
            Days++;
        }
        if (branch.getTimingGroup().getWorkingTime().getTuesday() != null) {
            Days = Days + branch.getTimingGroup().getWorkingTime().getTuesday().size();
        } else {
            Days++;
        }
        if (branch.getTimingGroup().getWorkingTime().getWednesday() != null) {
            Days = Days + branch.getTimingGroup().getWorkingTime().getWednesday().size();
        } else {
            Days++;

        }
        if (branch.getTimingGroup().getWorkingTime().getThursday() != null) {
            Days = Days + branch.getTimingGroup().getWorkingTime().getThursday().size();
        } else {
            Days++;

        }
        if (branch.getTimingGroup().getWorkingTime().getFriday() != null) {
            Days = Days + branch.getTimingGroup().getWorkingTime().getFriday().size();

        } else {
            Days++;

        }
        if (branch.getTimingGroup().getWorkingTime().getSaturday() != null) {
            Days = Days + branch.getTimingGroup().getWorkingTime().getSaturday().size();
        } else {
            Days++;

        }
        return Days;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // infate the item Layout
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.cell_working_hours, parent, false);

        ViewHolders vh = new ViewHolders(v); // pass the view to View Holder
        return vh;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // cast holder to ViewHolders and set data
        final ViewHolders holders = (ViewHolders) holder;

        holders.dayName.setText(days.get(position));

        // Label visibility, padding and the arrow are reset first because holders are recycled. A
        // holder last used for a later slot of a day would otherwise keep its hidden label and
        // zero padding.
        holders.dayName.setVisibility(View.VISIBLE);
        holders.dayName.setPaddingRelative(holders.dayNamePadding[0], holders.dayNamePadding[1], holders.dayNamePadding[2], holders.dayNamePadding[3]);
        holders.arrow.setVisibility(View.VISIBLE);
        // A row whose day matches the previous row's day is a further slot of the same day, so its
        // label, padding and arrow are cleared and only the time shows. The first row of a day
        // shows the arrow only while collapsed. Position 0 has no previous row, so it keeps the
        // arrow visible in both states.
        if (position - 1 >= 0) {
            if (days.get(position - 1).equals(days.get(position))) {
                holders.dayName.setVisibility(View.INVISIBLE);
                holders.dayName.setPadding(0, 0, 0, 0);
                holders.arrow.setVisibility(View.INVISIBLE);
            } else {
                if (showFlag)
                    holders.arrow.setVisibility(View.VISIBLE);
                else
                    holders.arrow.setVisibility(View.INVISIBLE);
            }
        }
        holders.Time.setText(Times.get(position));
        // Today's day of the week is mapped to the same string resources that filled days, so the
        // equals test below compares strings in the same locale. This runs on every bind, so
        // DayName follows the date if it changes while the list is on screen.
        Calendar c = Calendar.getInstance(Locale.US);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY)
            DayName = context.getResources().getString(R.string.Sunday);
        if (dayOfWeek == Calendar.MONDAY)
            DayName = context.getResources().getString(R.string.Monday);
        if (dayOfWeek == Calendar.TUESDAY)
            DayName = context.getResources().getString(R.string.Tuesday);
        if (dayOfWeek == Calendar.WEDNESDAY)
            DayName = context.getResources().getString(R.string.Wednesday);
        if (dayOfWeek == Calendar.THURSDAY)
            DayName = context.getResources().getString(R.string.Thursday);
        if (dayOfWeek == Calendar.FRIDAY)
            DayName = context.getResources().getString(R.string.Friday);
        if (dayOfWeek == Calendar.SATURDAY)
            DayName = context.getResources().getString(R.string.Saturday);
        // collapsed: only today's rows are shown
        if (days.get(position).equals(DayName) || !showFlag) {
            hudeItemCount++;
            // Visible rows get match-parent width and wrap-content height again. A recycled holder
            // may still carry the zero-size parameters from the hidden case.
            holders.itemView.setVisibility(View.VISIBLE);
            holders.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        } else {
            holders.itemView.setVisibility(View.GONE);
            // A hidden row is both GONE and given zero width and height, so it takes up no space
            // in the list.
            holders.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }


        // Tapping any row switches between collapsed and expanded. Each loop calls getItemCount on
        // every pass, so the count is worked out from the branch each time.
        holders.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // To expand, showFlag is set to false and every position is marked changed, so
                // each row rebinds as visible.
                if (showFlag) {
                    showFlag = false;
                    for (int i = 0; i < getItemCount(); i++) {
                        notifyItemChanged(i);
                    }
                } else {
                    // To collapse, showFlag is set to true and any attached child whose index
                    // points to a day other than today is hidden at once. notifyDataSetChanged
                    // then rebinds every row under the collapsed rules.
                    showFlag = true;
                    for (int i = 0; i < getItemCount(); i++) {
                        // getChildAt returns null for indices past the attached children, and the
                        // null check skips those.
                        if (!DayName.equals(days.get(i))) {
                            if (WorkingHoursRc.getChildAt(i) != null)
                                WorkingHoursRc.getChildAt(i).setVisibility(View.GONE);
                        }
                    }
                    notifyDataSetChanged();

                }

            }
        });
    }

    // ROW HOLDER
    public class ViewHolders extends RecyclerView.ViewHolder {

        public TextView dayName, Time;
        public ImageView arrow;
        // The label's padding from the layout, as start, top, end and bottom.
        public int[] dayNamePadding;

        public ViewHolders(View view) {
            super(view);

            dayName = (TextView) view.findViewById(R.id.day);
            Time = (TextView) view.findViewById(R.id.time);
            arrow = (ImageView) view.findViewById(R.id.arrow);
            // The padding is captured once when the holder is built, before any bind can set it to
            // zero, so onBindViewHolder can restore it.
            dayNamePadding = new int[]{dayName.getPaddingStart(), dayName.getPaddingTop(), dayName.getPaddingEnd(), dayName.getPaddingBottom()};

        }


    }
}
