/*
 * Holds app-wide static state and shared formatters: the backend base URL, the loaded AppVersion
 * and billing API, a few UI flags, date formats and one Gson instance. isAllowPremium decides
 * whether premium purchase is offered. It combines Play services availability, the in-app-purchase
 * settings in AppVersion and the LocationService user location. The fields are mutable statics
 * assigned elsewhere, so isAllowPremium returns false until appVersion is set.
 */
package co.lorlevan.skiplino.CodeHelper;

import android.content.Context;

import co.lorlevan.skiplino.CodeHelper.GmsBilling.BillingApi;
import co.lorlevan.skiplino.Models.AppVersion;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Constants {

    /*************************
     * Production variables
     *************************/
    public static String REST_BASE_URL = "https://api.backend.example/";

    /**
     * Read by isAllowPremium; while it is null, premium is reported unavailable.
     */
    public static AppVersion appVersion;

    public static BillingApi billingApi;


    public static String SharedBranchID = null;

    public static boolean homeDialogShowed = false;


    /**
     * Date format being used across all the app
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Time format for 12 hours being used across all the app
     */
    public static final SimpleDateFormat TIME_FORMAT_12H = new SimpleDateFormat("hh:mm a", Locale.getDefault());

    /**
     * Backend data format
     */
    public static final SimpleDateFormat dateFormatForBackend = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
        // The pattern writes a literal Z after the time, so the formatter is fixed to UTC to make
        // that suffix correct.
        dateFormatForBackend.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public final static List<String> GENDER_VALUES_LIST = Arrays.asList("m", "f");

    /**
     * Date time format for 12 hours being used across all the app
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT_12H = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault());

    public static Gson gson = new Gson();

    /**
     * The conditions short-circuit in order, so each null check runs before the value it guards is
     * dereferenced; the plan list, for example, is read only after getIap() is non-null. Premium
     * also needs the first plan to be active and a location not marked custom. The country code is
     * matched lowercased, so "US" is looked up as "us".
     */
    public static boolean isAllowPremium(Context context) {
        return (BillingApi.isGmsAvailable(context)
                && Constants.appVersion != null
                && Constants.appVersion.getIap() != null
                && !appVersion.getIap().getPlans().isEmpty()
                && appVersion.getIap().getPlans().get(0).isActive()
                && appVersion.getIap().getIncludedCountries() != null
                && !LocationService.userLocation.isCustom
                && LocationService.userLocation.countryCode != null
                && appVersion.getIap().getIncludedCountries().contains(LocationService.userLocation.countryCode.toLowerCase()));
    }


}
