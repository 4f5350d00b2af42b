/*
 * Gson model of a country with two- and three-letter codes, a numeric code and a count. It can be
 * filled from those JSON keys or built directly through the constructor.
 */
package co.lorlevan.skiplino.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Country extends BaseModel {
    @SerializedName("alpha2")
    @Expose
    private String alpha2;
    @SerializedName("alpha3")
    @Expose
    private String alpha3;
    @SerializedName("numeric")
    @Expose
    private String numeric;
    @SerializedName("count")
    @Expose
    private int count;

    /**
     * The id and name go to the BaseModel constructor, and the other four values are stored as
     * given, without checks.
     */
    public Country(String id, String name, String alpha2, String alpha3, String numeric, int count) {
        super(id, name);
        this.alpha2 = alpha2;
        this.alpha3 = alpha3;
        this.numeric = numeric;
        this.count = count;
    }

    public final String getAlpha2() {
        return alpha2;
    }

    public final String getAlpha3() {
        return alpha3;
    }

    public final int getCount() {
        return count;
    }
}
