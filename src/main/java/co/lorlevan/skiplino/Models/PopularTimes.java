/*
 * Holds popular-times data parsed from JSON. Each object has one day value and a list of Hours
 * entries, and each entry pairs an hour with a count. Gson fills the fields through their
 * @SerializedName keys, and getters expose them read-only.
 */
package co.lorlevan.skiplino.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class PopularTimes extends BaseModel {

    @Expose
    @SerializedName("day")
    private int day;

    @Expose
    @SerializedName("hours")
    private List<Hours> hours;

    public final int getDay() {
        return day;
    }

    public final List<Hours> getHours() {
        return hours;
    }

    public final class Hours {

        @Expose
        @SerializedName("count")
        private int count;

        @Expose
        @SerializedName("hour")
        private int hour;

        public final int getCount() {
            return count;
        }

        public final int getHour() {
            return hour;
        }

    }

}
