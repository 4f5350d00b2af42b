package co.lorlevan.skiplino.CodeHelper.ChartProgressBar;

/**
 * One bar of ChartProgressBar: its title under the bar, its value and the text shown with it.
 */
public class BarData {

    private String barTitle;
    private float barValue;
    /** The text shown with the bar, such as AM or PM. */
    private String pinText;

    public BarData(String barTitle, float barValue, String pinText) {
        this.barTitle = barTitle;
        this.barValue = barValue;
        this.pinText = pinText;
    }

    public String getBarTitle() {
        return barTitle;
    }

    public float getBarValue() {
        return barValue;
    }
}
