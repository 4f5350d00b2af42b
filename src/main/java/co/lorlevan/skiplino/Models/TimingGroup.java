/*
 * Maps a JSON schedule through Gson and answers time-of-day questions about it. TimingGroup
 * carries a WorkingTime, a week-start string and a TimeingZone, and WorkingTime keeps one list of
 * Base intervals per weekday, each with "H:M" start and end strings. isItWorkingHour and
 * isBeforeWorkingHour read the current instant in UTC, pick today's list through an if-chain on
 * the weekday and compare now with each interval, so interval times are read as UTC wall-clock
 * times. Base formats its own times as 12-hour text after shifting them with the static
 * convertCalendar, which both checks also use.
 */
package co.lorlevan.skiplino.Models;

import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Filled only by Gson through the no-args constructor; with no setters, any field whose key is
 * missing from the JSON stays null.
 */
public class TimingGroup extends BaseModel {

    /**
     * Per-weekday interval lists, null when the JSON has no "workingTime" object.
     */
    @SerializedName("workingTime")
    @Expose
    private WorkingTime workingTime;
    @SerializedName("startWeekOn")
    @Expose
    private String startWeekOn;
    /**
     * Holds the "code" and "id" strings of the "timeZone" object; nothing in this class turns them
     * into a java.util.TimeZone.
     */
    @SerializedName("timeZone")
    @Expose
    private TimeingZone timeZone;

    /**
     * No args constructor for use in serialization
     *
     */
    public TimingGroup() {
    }

    /**
     *
     * @return
     * The workingTime
     */
    public WorkingTime getWorkingTime() {
        return workingTime;
    }

    /**
     *
     * @return
     * The timeZone
     */
    public TimeingZone getTimeZone() {
        return timeZone;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing TimingGroup.
     */
    public class TimeingZone {

        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("id")
        @Expose
        private String id;

        /**
         * No args constructor for use in serialization
         *
         */
        public TimeingZone() {
        }

        /**
         *
         * @return
         * The code
         */
        public String getCode() {
            return code;
        }
    }

    /**
     * Any day list may be null or empty, and every method here that reads a list checks both
     * before using it.
     */
    public class WorkingTime {

        /**
         * Gson matches these by the capitalized English day names in the JSON, not by field order.
         */
        @SerializedName("Monday")
        private List<Base> monday;
        @SerializedName("Thursday")
        private List<Base> thursday;
        @SerializedName("Tuesday")
        private List<Base> tuesday;
        @SerializedName("Friday")
        private List<Base> friday;
        @SerializedName("Saturday")
        private List<Base> saturday;
        @SerializedName("Sunday")
        private List<Base> sunday;
        @SerializedName("Wednesday")
        private List<Base> wednesday;

        /**
         * No args constructor for use in serialization
         *
         */
        public WorkingTime() {
        }

        /**
         *
         * @return
         * The monday
         */
        public List<Base> getMonday() {
            return monday;
        }

        /**
         *
         * @return
         * The thursday
         */
        public List<Base> getThursday() {
            return thursday;
        }

        /**
         *
         * @return
         * The tuesday
         */
        public List<Base> getTuesday() {
            return tuesday;
        }

        /**
         *
         * @return
         * The friday
         */
        public List<Base> getFriday() {
            return friday;
        }

        /**
         *
         * @return
         * The saturday
         */
        public List<Base> getSaturday() {
            return saturday;
        }

        /**
         *
         * @return
         * The wednesday
         */
        public List<Base> getWednesday() {
            return wednesday;
        }

        public List<Base> getSunday() {
            return sunday;
        }

        /**
         * Takes everything before the first colon, so "09:30" gives 9. With no colon, indexOf
         * returns -1 and substring throws StringIndexOutOfBoundsException; a non-numeric part
         * throws NumberFormatException.
         */
        public int getHour(String date) {
            return Integer.parseInt(date.substring(0, date.indexOf(":")));
        }

        /**
         * Takes everything after the first colon, so "09:30" gives 30, while "09:30:00" throws
         * NumberFormatException because "30:00" is not a number. With no colon, indexOf + 1 is 0
         * and the whole string is parsed.
         */
        public int getMin(String date) {
            return Integer.parseInt(date.substring(date.indexOf(":") + 1));
        }

        /**
         * Expects the Calendar.SUNDAY to Calendar.SATURDAY constants (1 to 7); any other value
         * returns false. A day counts as working when its list has at least one interval, whatever
         * the times are.
         */
        public boolean isItWorkingDay(int dow) {
            switch (dow) {

                case Calendar.MONDAY:
                    return monday != null && !monday.isEmpty();
                case Calendar.TUESDAY:
                    return tuesday != null && !tuesday.isEmpty();
                case Calendar.WEDNESDAY:
                    return wednesday != null && !wednesday.isEmpty();
                case Calendar.THURSDAY:
                    return thursday != null && !thursday.isEmpty();
                case Calendar.FRIDAY:
                    return friday != null && !friday.isEmpty();
                case Calendar.SATURDAY:
                    return saturday != null && !saturday.isEmpty();
                case Calendar.SUNDAY:
                    return sunday != null && !sunday.isEmpty();
                default:
                    return false;
            }
        }

        public boolean isItWorkingHour() {
            // Saved so every exit can put the default zone back; TimeZone.setDefault changes the
            // default for the whole JVM, not only for this call.
            TimeZone current = TimeZone.getDefault();
            // With the default at UTC, convertCalendar below adds and subtracts the same zero
            // offset, so remoteDate is the current instant unchanged.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            try {
            // Fields read from this UTC calendar, such as HOUR_OF_DAY and MINUTE, are UTC
            // wall-clock values.
            Calendar remoteTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Date remoteDate = convertCalendar(remoteTime, TimeZone.getTimeZone("UTC")).getTime();
            // Calendar.SUNDAY is 1; this test and the Saturday test (7) read the weekday directly,
            // while the other days go through DateUtils helpers. Only the first matching branch
            // runs, so one day's list is checked.
            if (DateUtils.toCalendar(remoteDate).get(Calendar.DAY_OF_WEEK) == 1) {
                if (sunday != null && sunday.size() > 0) {
                    // Intervals are tried in list order and the first one containing now returns
                    // true.
                    for (int i = 0; i < sunday.size(); i++) {
                        // Each part passes through DateUtils.addZeroToTime and is joined as
                        // hour:minute:00 so start, end and now share one shape. Parse errors from
                        // getHour or getMin happen here, outside the inner try, so they leave the
                        // method as exceptions after the finally block restores the zone.
                        String start = DateUtils.addZeroToTime(getHour(sunday.get(i).getStart())) + ":" + DateUtils.addZeroToTime(getMin(sunday.get(i).getStart())) + ":00";
                        String end = DateUtils.addZeroToTime(getHour(sunday.get(i).getEnd())) + ":" + DateUtils.addZeroToTime(getMin(sunday.get(i).getEnd())) + ":00";
                        // Seconds are fixed at 00, so a moment at 17:00:45 UTC compares as
                        // 17:00:00.
                        String timeN = DateUtils.addZeroToTime(remoteTime.get(Calendar.HOUR_OF_DAY)) + ":" + DateUtils.addZeroToTime(remoteTime.get(Calendar.MINUTE)) + ":00";
                        // Only the range test is guarded; if it throws, the trace is printed and
                        // the method returns false without trying later intervals.
                        try {
                            if (DateUtils.isTimeBetweenTwoTime(start, end, timeN)) {
                                TimeZone.setDefault(current);
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            TimeZone.setDefault(current);
                            return false;
                        }
                    }
                }
            } else if (DateUtils.isMonday(remoteDate)) {
                // Same steps as the Sunday branch, on the Monday list.
                if (monday != null && monday.size() > 0) {
                    for (int i = 0; i < monday.size(); i++) {
                        String start = DateUtils.addZeroToTime(getHour(monday.get(i).getStart())) + ":" + DateUtils.addZeroToTime(getMin(monday.get(i).getStart())) + ":00";
                        String end = DateUtils.addZeroToTime(getHour(monday.get(i).getEnd())) + ":" + DateUtils.addZeroToTime(getMin(monday.get(i).getEnd())) + ":00";
                        String timeN = DateUtils.addZeroToTime(remoteTime.get(Calendar.HOUR_OF_DAY)) + ":" + DateUtils.addZeroToTime(remoteTime.get(Calendar.MINUTE)) + ":00";
                        try {
                            if (DateUtils.isTimeBetweenTwoTime(start, end, timeN)) {
                                TimeZone.setDefault(current);
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            TimeZone.setDefault(current);
                            return false;
                        }
                    }
                }
            } else if (DateUtils.isTuesday(remoteDate)) {
                // Same steps as the Sunday branch, on the Tuesday list.
                if (tuesday != null && tuesday.size() > 0) {
                    for (int i = 0; i < tuesday.size(); i++) {
                        String start = DateUtils.addZeroToTime(getHour(tuesday.get(i).getStart())) + ":" + DateUtils.addZeroToTime(getMin(tuesday.get(i).getStart())) + ":00";
                        String end = DateUtils.addZeroToTime(getHour(tuesday.get(i).getEnd())) + ":" + DateUtils.addZeroToTime(getMin(tuesday.get(i).getEnd())) + ":00";
                        String timeN = DateUtils.addZeroToTime(remoteTime.get(Calendar.HOUR_OF_DAY)) + ":" + DateUtils.addZeroToTime(remoteTime.get(Calendar.MINUTE)) + ":00";
                        try {
                            if (DateUtils.isTimeBetweenTwoTime(start, end, timeN)) {
                                TimeZone.setDefault(current);
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            TimeZone.setDefault(current);
                            return false;
                        }
                    }
                }
            } else if (DateUtils.isWednesday(remoteDate)) {
                // Same steps as the Sunday branch, on the Wednesday list.
                if (wednesday != null && wednesday.size() > 0) {
                    for (int i = 0; i < wednesday.size(); i++) {
                        String start = DateUtils.addZeroToTime(getHour(wednesday.get(i).getStart())) + ":" + DateUtils.addZeroToTime(getMin(wednesday.get(i).getStart())) + ":00";
                        String end = DateUtils.addZeroToTime(getHour(wednesday.get(i).getEnd())) + ":" + DateUtils.addZeroToTime(getMin(wednesday.get(i).getEnd())) + ":00";
                        String timeN = DateUtils.addZeroToTime(remoteTime.get(Calendar.HOUR_OF_DAY)) + ":" + DateUtils.addZeroToTime(remoteTime.get(Calendar.MINUTE)) + ":00";
                        try {
                            if (DateUtils.isTimeBetweenTwoTime(start, end, timeN)) {
                                TimeZone.setDefault(current);
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            TimeZone.setDefault(current);
                            return false;
                        }
                    }
                }
            } else if (DateUtils.isThursday(remoteDate)) {
                // Same steps as the Sunday branch, on the Thursday list.
                if (thursday != null && thursday.size() > 0) {
                    for (int i = 0; i < thursday.size(); i++) {
                        String start = DateUtils.addZeroToTime(getHour(thursday.get(i).getStart())) + ":" + DateUtils.addZeroToTime(getMin(thursday.get(i).getStart())) + ":00";
                        String end = DateUtils.addZeroToTime(getHour(thursday.get(i).getEnd())) + ":" + DateUtils.addZeroToTime(getMin(thursday.get(i).getEnd())) + ":00";
                        String timeN = DateUtils.addZeroToTime(remoteTime.get(Calendar.HOUR_OF_DAY)) + ":" + DateUtils.addZeroToTime(remoteTime.get(Calendar.MINUTE)) + ":00";
                        try {
                            if (DateUtils.isTimeBetweenTwoTime(start, end, timeN)) {
                                TimeZone.setDefault(current);
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            TimeZone.setDefault(current);
                            return false;
                        }
                    }
                }
            } else if (DateUtils.isFriday(remoteDate)) {
                // Same steps as the Sunday branch, on the Friday list.
                if (friday != null && friday.size() > 0) {
                    for (int i = 0; i < friday.size(); i++) {
                        String start = DateUtils.addZeroToTime(getHour(friday.get(i).getStart())) + ":" + DateUtils.addZeroToTime(getMin(friday.get(i).getStart())) + ":00";
                        String end = DateUtils.addZeroToTime(getHour(friday.get(i).getEnd())) + ":" + DateUtils.addZeroToTime(getMin(friday.get(i).getEnd())) + ":00";
                        String timeN = DateUtils.addZeroToTime(remoteTime.get(Calendar.HOUR_OF_DAY)) + ":" + DateUtils.addZeroToTime(remoteTime.get(Calendar.MINUTE)) + ":00";
                        try {
                            if (DateUtils.isTimeBetweenTwoTime(start, end, timeN)) {
                                TimeZone.setDefault(current);
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            TimeZone.setDefault(current);
                            return false;
                        }
                    }
                }
            } else if (DateUtils.toCalendar(remoteDate).get(Calendar.DAY_OF_WEEK) == 7) {
                // Saturday branch, chosen by DAY_OF_WEEK 7, which is Calendar.SATURDAY.
                if (saturday != null && saturday.size() > 0) {
                    for (int i = 0; i < saturday.size(); i++) {
                        String start = DateUtils.addZeroToTime(getHour(saturday.get(i).getStart())) + ":" + DateUtils.addZeroToTime(getMin(saturday.get(i).getStart())) + ":00";
                        String end = DateUtils.addZeroToTime(getHour(saturday.get(i).getEnd())) + ":" + DateUtils.addZeroToTime(getMin(saturday.get(i).getEnd())) + ":00";
                        String timeN = DateUtils.addZeroToTime(remoteTime.get(Calendar.HOUR_OF_DAY)) + ":" + DateUtils.addZeroToTime(remoteTime.get(Calendar.MINUTE)) + ":00";
                        try {
                            if (DateUtils.isTimeBetweenTwoTime(start, end, timeN)) {
                                TimeZone.setDefault(current);
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            TimeZone.setDefault(current);
                            return false;
                        }
                    }
                }
            }
            // Reached when no interval matched or today's list is null or empty; the finally block
            // then sets the same zone again.
            TimeZone.setDefault(current);
            return false;
            } finally {
                // Runs after every return above, so the default zone is restored even when
                // getHour, getMin or a DateUtils call throws.
                TimeZone.setDefault(current);
            }
        }


        /**
         * Returns true when any of today's intervals starts later than now; end times are not
         * read, so after the last start of the day the result is false even outside every
         * interval. Unlike isItWorkingHour, it leaves the default zone as it is.
         */
        public boolean isBeforeWorkingHour(String timeZone) {
            Calendar remoteTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Here the default zone stays in place, so convertCalendar subtracts its offset: with
            // the default at UTC+2 and 10:00 UTC now, remoteDate becomes 08:00 UTC, which reads
            // 10:00 in the default zone. Weekday and start of day below are taken from this
            // shifted instant.
            Date remoteDate = convertCalendar(remoteTime, TimeZone.getTimeZone("UTC")).getTime();
            TimeZone.getTimeZone(timeZone);
            // Only one day's list is examined, picked the same way as in isItWorkingHour.
            if (DateUtils.toCalendar(remoteDate).get(Calendar.DAY_OF_WEEK) == 1) {
                if (sunday != null && sunday.size() > 0) {
                    for (int i = 0; i < sunday.size(); i++) {
                        // A fresh calendar is built on each pass from the start of remoteDate's
                        // day, then hour and minute are overwritten with the interval start; parse
                        // errors from getHour or getMin propagate to the caller.
                        Calendar wsCal = DateUtils.toCalendar(DateUtils.getStartOfDay(remoteDate));
                        wsCal.set(Calendar.HOUR_OF_DAY, getHour(sunday.get(i).getStart()));
                        wsCal.set(Calendar.MINUTE, getMin(sunday.get(i).getStart()));

                        // Strict comparison: a moment exactly at the start instant is not before
                        // it and does not return true.
                        if (remoteDate.before(wsCal.getTime())) {
                            return true;
                        }
                    }
                }
            } else if (DateUtils.isMonday(remoteDate)) {
                // Same comparison on the Monday list.
                if (monday != null && monday.size() > 0) {
                    for (int i = 0; i < monday.size(); i++) {
                        Calendar wsCal = DateUtils.toCalendar(DateUtils.getStartOfDay(remoteDate));
                        wsCal.set(Calendar.HOUR_OF_DAY, getHour(monday.get(i).getStart()));
                        wsCal.set(Calendar.MINUTE, getMin(monday.get(i).getStart()));
                        if (remoteDate.before(wsCal.getTime())) {
                            return true;
                        }
                    }
                }
            } else if (DateUtils.isTuesday(remoteDate)) {
                // Same comparison on the Tuesday list.
                if (tuesday != null && tuesday.size() > 0) {
                    for (int i = 0; i < tuesday.size(); i++) {
                        Calendar wsCal = DateUtils.toCalendar(DateUtils.getStartOfDay(remoteDate));
                        wsCal.set(Calendar.HOUR_OF_DAY, getHour(tuesday.get(i).getStart()));
                        wsCal.set(Calendar.MINUTE, getMin(tuesday.get(i).getStart()));

                        if (remoteDate.before(wsCal.getTime())) {
                            return true;
                        }
                    }
                }
            } else if (DateUtils.isWednesday(remoteDate)) {
                // Same comparison on the Wednesday list.
                if (wednesday != null && wednesday.size() > 0) {
                    for (int i = 0; i < wednesday.size(); i++) {
                        Calendar wsCal = DateUtils.toCalendar(DateUtils.getStartOfDay(remoteDate));
                        wsCal.set(Calendar.HOUR_OF_DAY, getHour(wednesday.get(i).getStart()));
                        wsCal.set(Calendar.MINUTE, getMin(wednesday.get(i).getStart()));

                        if (remoteDate.before(wsCal.getTime())) {
                            return true;
                        }
                    }
                }
            } else if (DateUtils.isThursday(remoteDate)) {
                // Same comparison on the Thursday list.
                if (thursday != null && thursday.size() > 0) {
                    for (int i = 0; i < thursday.size(); i++) {
                        Calendar wsCal = DateUtils.toCalendar(DateUtils.getStartOfDay(remoteDate));
                        wsCal.set(Calendar.HOUR_OF_DAY, getHour(thursday.get(i).getStart()));
                        wsCal.set(Calendar.MINUTE, getMin(thursday.get(i).getStart()));

                        if (remoteDate.before(wsCal.getTime())) {
                            return true;
                        }
                    }
                }
            } else if (DateUtils.isFriday(remoteDate)) {
                // Same comparison on the Friday list.
                if (friday != null && friday.size() > 0) {
                    for (int i = 0; i < friday.size(); i++) {
                        Calendar wsCal = DateUtils.toCalendar(DateUtils.getStartOfDay(remoteDate));
                        wsCal.set(Calendar.HOUR_OF_DAY, getHour(friday.get(i).getStart()));
                        wsCal.set(Calendar.MINUTE, getMin(friday.get(i).getStart()));

                        if (remoteDate.before(wsCal.getTime())) {
                            return true;
                        }

                    }
                }
            } else if (DateUtils.toCalendar(remoteDate).get(Calendar.DAY_OF_WEEK) == 7) {
                // Saturday branch, chosen by DAY_OF_WEEK 7.
                if (saturday != null && saturday.size() > 0) {
                    for (int i = 0; i < saturday.size(); i++) {
                        Calendar wsCal = DateUtils.toCalendar(DateUtils.getStartOfDay(remoteDate));
                        wsCal.set(Calendar.HOUR_OF_DAY, getHour(saturday.get(i).getStart()));
                        wsCal.set(Calendar.MINUTE, getMin(saturday.get(i).getStart()));
                        // The instant is computed before the zone is changed, so the change does
                        // not move it.
                        wsCal.getTime();
                        wsCal.setTimeZone(TimeZone.getTimeZone("UTC"));

                        if (remoteDate.before(wsCal.getTime())) {
                            return true;
                        }
                    }
                }
            }
            // Also reached when today's list is null or empty, so a day with no intervals gives
            // false.
            return false;
        }


        /**
         * One working interval; start and end are "H:M" strings from the JSON, and nothing here
         * checks that start comes before end.
         */
        public class Base {

            @SerializedName("start")
            private String start;
            @SerializedName("end")
            private String end;

            /**
             * No args constructor for use in serialization
             */
            public Base() {
            }

            /**
             * @return The start
             */
            public String getStart() {
                return start;
            }

            /**
             * @return The end
             */
            public String getEnd() {
                return end;
            }

            /**
             * Reads end as a UTC time on today's UTC date, keeping the current seconds and millis,
             * then shifts it with convertCalendar by the target zone's offset minus the default
             * zone's offset before formatting with Constants.TIME_FORMAT_12H. Example: default
             * UTC, target UTC+3, end "17:00" gives the instant 20:00 UTC. An unknown zone ID makes
             * TimeZone.getTimeZone return GMT.
             */
            public String getEndBasedOnCompanyTimeZone(String timeZone) {
                Calendar mCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                mCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(end.substring(0, end.indexOf(":"))));
                mCal.set(Calendar.MINUTE, Integer.parseInt(end.substring(end.indexOf(":") + 1)));
                return Constants.TIME_FORMAT_12H.format(convertCalendar(mCal, TimeZone.getTimeZone(timeZone)).getTime());
            }

            /**
             * Same steps as getEndBasedOnCompanyTimeZone, applied to start, with the same colon
             * rules as getHour and getMin.
             */
            public String getStartBasedOnCompanyTimeZone(String timeZone) {
                Calendar mCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                mCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(start.substring(0, start.indexOf(":"))));
                mCal.set(Calendar.MINUTE, Integer.parseInt(start.substring(start.indexOf(":") + 1)));
                return Constants.TIME_FORMAT_12H.format(convertCalendar(mCal, TimeZone.getTimeZone(timeZone)).getTime());
            }
        }
    }

    // Shifts the instant by the offset difference between the target zone and the default zone.
    public static Calendar convertCalendar(Calendar cal, TimeZone convert) {
        // Both offsets are taken at the input instant, so any daylight-saving offset in force then
        // is included. Example: default UTC+1, convert UTC+5, input 12:00 UTC gives 16:00 UTC;
        // when convert has the same offset as the default, the instant is unchanged. The result is
        // a calendar in the convert zone.
        Calendar mCal = new GregorianCalendar(convert);
        mCal.setTimeInMillis(cal.getTimeInMillis() + convert.getOffset(cal.getTimeInMillis()) - TimeZone.getDefault().getOffset(cal.getTimeInMillis()));
        mCal.getTime();
        return mCal;
    }
}
