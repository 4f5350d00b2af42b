package co.lorlevan.skiplino.CodeHelper.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具类
 */

public class DateUtils {
    /**
     * Shared by parseDate. Its zone is UTC, so the quoted 'Z' is read and written as UTC.
     * SimpleDateFormat is not thread-safe, so this instance must not be used from several threads
     * at once.
     */
    public static final SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    static {
        defaultDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Adds a value to a date.
     *
     * @param date - The original date.
     * @param time - The value to be added to the date.
     * @param type - The type of the value.
     * @return new date with time ammount of type added to it.
     */
    public static Date addToDate(Date date, long time, int type) {
        // type is the unit length in milliseconds: addToDate(d, 2, 3600000) adds two hours.
        return new Date(date.getTime() + time * type);
    }

    /**
     * Takes in an integer and converts it to string.
     * If the integer is less then 10, '0' is added to it and returned.
     * Otherwise, the original number is returned as a string.
     *
     * @param number the number that needs to be converted to string
     * @return a string of the received number
     */
    public static String addZeroToTime(int number) {
        // 7 gives "07", 12 stays "12".
        if (number < 10) {
            return "0" + number;
        } else {
            return number + "";
        }
    }

    /**
     * Formats the received date string into the desired date string.
     * The date string format needs to be correct in order for the Simple date Format
     * to be able to parse it.
     *
     * @param date the date string that needs to be formatted
     * @param sdf  the Simple date format pattern which tells android how to parse the date string.
     * @return the formatted date string matching the pattern passed in.
     */
    public static String formatDate(String date, SimpleDateFormat sdf) {
        // parseDate returns null for empty or unparseable input, and formatting null throws, so
        // date must match the default pattern.
        return sdf.format(DateUtils.parseDate(date));
    }

    /**
     * Raw milliseconds, negative when endDate is earlier.
     */
    public static long getDifference(Date startDate, Date endDate) {

        //milliseconds
        return (endDate.getTime() - startDate.getTime());

    }

    /**
     * Returns a date whose time is set to 0.
     */
    public static Date getStartOfDay(Date date) {
        Calendar calendar = toCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static String getTimeDuration(Date startDate, Date endDate, String splitor, String[] suffix, Integer... timeType) {
        // Only endDate is checked; startDate must be non-null.
        if (endDate == null) {
            Log.w("DateUtils", "null date");
            return "";
        }
        if (suffix == null || suffix.length != 4) {
            Log.w("DateUtils", "wrong suffixes");
            return "";
        }
        ArrayList<String> durationList = new ArrayList<>();

        List<Integer> timeTypeList = Arrays.asList(timeType);

        ArrayList<Long> arg = new ArrayList<>();

        // 毫秒ms
        long mss = getDifference(startDate, endDate, 1);
        // 秒
        long seconds = getDifference(startDate, endDate, 1000);
        // 分
        long minutes = getDifference(startDate, endDate, 60000);
        // 小时
        long hours = getDifference(startDate, endDate, 3600000);
        // 天
        long days = getDifference(startDate, endDate, 24 * 60 * 60 * 1000);


        String formatString = "";

        //hours, with whole days folded in
        if (timeTypeList.contains(3600000) && (hours > 0 || days > 0)) {
            // Hours from getDifference wrap at 24, so whole days are added back: a 50 hour span
            // gives hours 2 and days 2, folded to 50.
            arg.add(hours + days * 24);
            formatString += "%d";
        } else if (timeTypeList.size() == 0 && (hours > 0 || days > 0)) {
            arg.add(hours + days * 24);
            formatString += "%02d";
        }

        //minute
        if (timeTypeList.contains(60000) && arg.size() == 0 && minutes > 0) {
            arg.add(minutes + (hours + days * 24) * 60);
            formatString += ((formatString.equals("")) ? "" : splitor) + "%d";
        } else {
            if (timeTypeList.size() == 0 && minutes > 0) {
                arg.add(minutes);
                formatString += ((formatString.equals("")) ? "" : splitor) + "%02d";
            }
        }

        //seconds
        if (timeTypeList.contains(1000) && arg.size() == 0 && seconds > 0) {
            arg.add(seconds);
            formatString += ((formatString.equals("")) ? "" : splitor) + "%d";
        } else {
            if (timeTypeList.size() == 0 && seconds > 0) {
                arg.add(seconds);
                formatString += ((formatString.equals("")) ? "" : splitor) + "%02d";
            }
        }

        //mss
        if (timeTypeList.contains(1) && arg.size() == 0) {
            // mss holds the whole difference, so the remainder keeps only the millisecond part:
            // 2500 ms shows as 500.
            arg.add(mss % 1000);
            formatString += (!formatString.equals("") ? splitor : "") + "%d";
        }

        formatString += " ";

        // The suffix names the largest unit shown; indexes run 0 milliseconds, 1 seconds, 2
        // minutes, 3 hours.
        if ((hours > 0 || days > 0) && (timeTypeList.contains(3600000) || timeTypeList.size() == 0)) {
            formatString += suffix[3];
        } else if (minutes > 0 && (timeTypeList.contains(60000) || timeTypeList.size() == 0)) {
            formatString += suffix[2];
        } else if (seconds > 0 && (timeTypeList.contains(1000) || timeTypeList.size() == 0)) {
            formatString += suffix[1];
        } else {
            if (timeTypeList.contains(1)) {
                formatString += suffix[0];
            }
        }

        // When no unit applies, such as a zero span with no codes, arg is empty and the result is
        // a single space.
        return String.format(Locale.getDefault(), formatString, arg.toArray());

    }

    /**
     * Returns a Calendar representation of the date object.
     */
    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static TimeZone getTimeZone(String id) {
        // An empty id means the device zone; an unrecognised id gives GMT from
        // TimeZone.getTimeZone.
        return "".equals(id) ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
    }

    public static boolean isFriday(Date date) {
        Calendar calendar = toCalendar(date);
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
    }

    public static boolean isMonday(Date date) {
        Calendar calendar = toCalendar(date);
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
    }

    public static boolean isThursday(Date date) {
        Calendar calendar = toCalendar(date);
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY;
    }

    /**
     * This method will accept a range of two times (initialTime and finalTime)
     * and check if the given currentTime lies between them.
     */
    public static boolean isTimeBetweenTwoTime(String initialTime, String finalTime, String currentTime) throws ParseException {
        // Requires two-digit 24-hour HH:mm:ss; anything else throws IllegalArgumentException.
        String reg = "^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$";
        if (initialTime.matches(reg) && finalTime.matches(reg) && currentTime.matches(reg)) {
            //Start Time
            Date inTime = new SimpleDateFormat("HH:mm:ss").parse(initialTime);
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(inTime);

            //End Time
            Date finTime = new SimpleDateFormat("HH:mm:ss").parse(finalTime);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(finTime);

            //Current Time
            Date checkTime = new SimpleDateFormat("HH:mm:ss").parse(currentTime);
            Calendar calendar3 = Calendar.getInstance();
            calendar3.setTime(checkTime);

            // Parsed times all fall on the same epoch day, so some values move forward one day to
            // handle ranges that cross midnight. The start is inclusive and the end exclusive:
            // 08:00-17:00 accepts 08:00 and 12:00 but not 17:00 or 18:00, and 22:00-06:00 accepts
            // 23:00 and 03:00 but not 12:00. Equal bounds accept every time except that bound.
            if (checkTime.compareTo(finTime) < 0) {
                calendar3.add(Calendar.DATE, 1);
                checkTime = calendar3.getTime();
            }

            if (inTime.compareTo(finTime) < 0) {
                calendar1.add(Calendar.DATE, 1);
                inTime = calendar1.getTime();
            }
            if (checkTime.before(inTime)) {

                System.out.println(" Time is Lesser ");
            } else {
                if (checkTime.after(finTime)) {
                    calendar2.add(Calendar.DATE, 1);
                    finTime = calendar2.getTime();
                }

                System.out.println("Comparing , Start Time /n " + inTime);
                System.out.println("Comparing , End Time /n " + finTime);
                System.out.println("Comparing , Current Time /n " + checkTime);

                if (checkTime.before(finTime)) {
                    System.out.println("RESULT, Time lies b/w");
                    return true;
                } else {

                    System.out.println("RESULT, Time does not lies b/w");
                }

            }

        } else {
            throw new IllegalArgumentException("Not a valid time, expecting HH:MM:SS format");
        }
        return false;
    }

    public static boolean isTuesday(Date date) {
        Calendar calendar = toCalendar(date);
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY;
    }

    public static boolean isWednesday(Date date) {
        Calendar calendar = toCalendar(date);
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY;
    }

    public static boolean isWithinDay(Date dateToCompare, Date date) {
        Date startOfDay = DateUtils.getStartOfDay(date);

        Calendar calendar = toCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        Date endOfDay = calendar.getTime();

        // Both ends are inclusive, with the day taken in the device time zone.
        return (dateToCompare.after(startOfDay) || dateToCompare.equals(startOfDay)) && (dateToCompare.before(endOfDay) || dateToCompare.equals(endOfDay));
    }

    /**
     * Parses the date string using a default SimpleDateFormat pattern of yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
     */
    public static Date parseDate(final String dateString) {
        return DateUtils.parseDate(dateString, DateUtils.defaultDateFormat);
    }

    /**
     * Parses the date string using the SimpleDateFormat pattern passed in.
     * Sets the timezone of the dateFormat object to UTC.
     *
     * @param dateString the date string of the date
     * @param dateFormat the pattern use to parse the string
     * @return the date parsed from the date string
     */
    public static Date parseDate(final String dateString, SimpleDateFormat dateFormat) {

        if (TextUtils.isEmpty(dateString))
            return null;

        try {

            // This changes the zone of the passed formatter for its later uses as well.
            dateFormat.setTimeZone(DateUtils.getTimeZone("UTC"));
            return dateFormat.parse(dateString);
        } catch (NullPointerException | ParseException e) {
            Log.e("DateUtils", "Error while parsing date string.");
        }

        return null;
    }

    /**
     * Hours wrap at 24 and minutes at 60, so 25 hours read as 1 with suffix[3] and 0 with
     * suffix[2]. Seconds appear only for spans under a minute, so 90 seconds read as 1 with
     * suffix[2].
     */
    public static String getTimeDuration(Date startDate, Date endDate, String[] suffix) {
        if (startDate == null || endDate == null) {
            Log.w("DateUtils", "null date");
            return "";
        }
        if (suffix == null || suffix.length != 4) {
            Log.w("DateUtils", "wrong suffixes");
            return "";
        }

        String formatString = "";
        ArrayList<String> arg = new ArrayList<>();
        // 秒
        long seconds = getDifference(startDate, endDate, 1000);
        // 分
        long minutes = getDifference(startDate, endDate, (60 * 1000));
        // 小时
        long hours = getDifference(startDate, endDate, (60 * 60 * 1000));

        if (hours > 0) {
            arg.add(String.format("%d", hours));
            formatString += "%s ";

            formatString += suffix[3] + " ";
        }
        if (hours < 1 && minutes < 1) {
            arg.add(String.format("%d", seconds));
            formatString += "%s ";

            formatString += suffix[1];
        } else {
            arg.add(String.format("%d", minutes));
            formatString += "%s ";

            formatString += suffix[2];
        }

        return String.format(Locale.getDefault(), formatString, arg.toArray());
    }

    /**
     * Returns the difference in units of the given size, wrapped to the next larger unit
     * (24 for hours, the whole difference for milliseconds, 60 otherwise).
     */
    public static long getDifference(Date startDate, Date endDate, int time) {
        //milliseconds
        return (endDate.getTime() - startDate.getTime()) / time % ((time == 60 * 60 * 1000) ? 24 :
                ((time == 1) ? Long.MAX_VALUE : 60));
    }

}
