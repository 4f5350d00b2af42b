/*
 * Holds a theme parsed from JSON, whose nested Colors object carries six color values keyed by
 * @SerializedName. Only the accent and primary colors have getters.
 */
package co.lorlevan.skiplino.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Theme extends BaseModel {

    @Expose
    @SerializedName("colors")
    private Colors colors;

    public final Colors getColors() {
        return colors;
    }

    /**
     * Colors are kept as the raw JSON strings, with no parsing into color values in this class.
     */
    public final class Colors {

        @Expose
        @SerializedName("primaryColor")
        private String primaryColor;

        @Expose
        @SerializedName("primaryTextColor")
        private String primaryTextColor;

        @Expose
        @SerializedName("accentColor")
        private String accentColor;

        @Expose
        @SerializedName("accentTextColor")
        private String accentTextColor;

        @Expose
        @SerializedName("bgColor")
        private String bgColor;

        @Expose
        @SerializedName("textColor")
        private String textColor;

        public final String getAccentColor() {
            return accentColor;
        }

        public final String getPrimaryColor() {
            return primaryColor;
        }

    }

}
