/*
 * Gson model of one queue at a branch, grouping its services with a type, an active flag, mobile
 * display options and a map of localized strings.
 */
package co.lorlevan.skiplino.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class GroupOfServices extends BaseModel {

    @SerializedName("services")
    @Expose
    private List<Service> services = null;

    @SerializedName("type")
    @Expose
    private String type;

    /**
     * A boxed Boolean, so an absent key leaves null rather than false.
     */
    @SerializedName("active")
    @Expose
    private Boolean active;

    @SerializedName("mobileOptions")
    @Expose
    private MobileOptions mobileOptions;


    /**
     * Maps keys to localized strings, and stays null when the payload has no localizations.
     */
    @SerializedName("localizations")
    @Expose
    private HashMap<String, String> localizations = null;

    public List<Service> getServices() {
        return services;
    }

    /**
     * Holds the showAgentName flag, boxed so that it can be null.
     */
    public class MobileOptions {
        @SerializedName("showAgentName")
        @Expose
        private Boolean showAgentName;
    }
}
