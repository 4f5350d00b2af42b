package co.lorlevan.skiplino.CodeHelper.ExpandableDatePicker;

/**
 * Lisener to get user date selected or not selected
 */
public interface OnDateSelectedListener {
    /**
     * Callback to get user date selected
     *
     * @param year
     * @param month
     * @param date
     * @param day
     */
    void onDateSelected(int year, int month, int date, int day);

    /**
     * Callback to get user date which is disabled but was selected
     *
     * @param year
     * @param month
     * @param date
     * @param day
     * @param isDisabled
     */
    void onDisabledDateSelected(int year, int month, int date, int day, boolean isDisabled);
}
