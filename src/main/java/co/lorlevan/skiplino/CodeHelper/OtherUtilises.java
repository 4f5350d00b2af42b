/*
 * Static helpers for device, UI and crash-report tasks. They cover country code detection with
 * several fallbacks, checking the app's top activity, keyboard visibility and hiding, layout
 * direction, recording handled exceptions with context keys, boolean-array helpers and the current
 * language. The methods share no state; they read platform services, AppConfiguration and
 * LocationService.userLocation directly.
 */
package co.lorlevan.skiplino.CodeHelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import co.lorlevan.skiplino.Models.AppConfiguration;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orhanobut.logger.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class OtherUtilises {


    /**
     * Returns a lowercase two-letter code. It tries, in order, the SIM country; then either a
     * table keyed on a system property (CDMA phones) or the network country (other phones); then
     * the first configured locale's country. If all fail it returns "bh". Each stage accepts only
     * a value of length 2, so an empty or longer value passes on to the next stage.
     */
    public static String getDeviceCountryCode(Context context) {
        String countryCode = null;

        // try to get country code from TelephonyManager service
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // query first getSimCountryIso()
            countryCode = tm.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2)
                return countryCode.toLowerCase();

            // have to be on CDMA networt :(
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                String systemCode = null;
                try {
                    // android.os.SystemProperties is reached by reflection because it is not
                    // public API. Any reflection failure sets countryCode to null, and the locale
                    // stage decides.
                    Class<?> c = Class.forName("android.os.SystemProperties");

                    Method get = c.getMethod("get", String.class);

                    systemCode = (String) get.invoke(c, "ro.cdma.home.operator.numeric");
                    // Only the first three characters choose the table row. A value that is null,
                    // shorter than three characters or not numeric throws and is caught below.
                    // Example: a value starting "310" gives "US", which is returned as "us".
                    int operatorCode = Integer.parseInt(systemCode.substring(0, 3));

                    switch (operatorCode) {
                        case 204:
                            countryCode = "NL";
                            break;
                        case 232:
                            countryCode = "AT";
                            break;
                        case 255:
                            countryCode = "UA";
                            break;
                        case 262:
                            countryCode = "DE";
                            break;
                        case 283:
                            countryCode = "AM";
                            break;
                        case 310:
                        case 311:
                        case 312:
                        case 316:
                            countryCode = "US";
                            break;
                        case 330:
                            countryCode = "PR";
                            break;
                        case 414:
                            countryCode = "MM";
                            break;
                        case 434:
                            countryCode = "UZ";
                            break;
                        case 450:
                            countryCode = "KR";
                            break;
                        case 460:
                            countryCode = "CN";
                            break;
                        case 634:
                            countryCode = "SD";
                            break;
                        case 247:
                            countryCode = "LV";
                            break;
                        case 455:
                            countryCode = "MO";
                            break;
                        case 619:
                            countryCode = "SL";
                            break;
                        default:
                            // A code absent from the table clears countryCode, which falls through
                            // to the locale check.
                            countryCode = null;
                            break;
                    }
                } catch (ClassNotFoundException ex) {

                    countryCode = null;
                } catch (NoSuchMethodException ex) {

                    countryCode = null;
                } catch (IllegalAccessException ex) {

                    countryCode = null;
                } catch (InvocationTargetException ex) {

                    countryCode = null;
                } catch (NullPointerException | StringIndexOutOfBoundsException | NumberFormatException ex) {

                    countryCode = null;
                }

            } else {
                // query getNetworkCountryIso()
                countryCode = tm.getNetworkCountryIso();
            }

            // Both the CDMA and the network path end here; a null or wrong-length result moves on
            // to the locale stage.
            if (countryCode != null && countryCode.length() == 2)
                return countryCode.toLowerCase();
        }

        // other decisions based on other signals than the telephony network
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        else
            countryCode = context.getResources().getConfiguration().locale.getCountry();

        // A locale without a region gives an empty country, which fails the length check and leads
        // to the fixed fallback.
        if (countryCode != null && countryCode.length() == 2)
            return countryCode.toLowerCase();

        // fallback country code
        return "bh";
    }

    /**
     * Compares activityName by substring against the short class name of the top activity in the
     * app's first task. For example, "CallingActivity" matches
     * ".Activities.VirtualCall.CallingActivity". From API 23 it reads the app's own tasks; below
     * that it uses getRunningTasks(1).
     */
    public static boolean isActivityActive(String activityName, Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        String activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returns false when the app has no task or its first task reports no top activity.
            if (am.getAppTasks() != null && !am.getAppTasks().isEmpty() && am.getAppTasks().get(0) != null && am.getAppTasks().get(0).getTaskInfo() != null && am.getAppTasks().get(0).getTaskInfo().topActivity != null) {
                activity = am.getAppTasks().get(0).getTaskInfo().topActivity.getShortClassName();
            } else {
                return false;
            }
        } else {
            activity = (am.getRunningTasks(1).get(0)).topActivity.getShortClassName();

        }

        if (activity == null) {
            return false;
        }

        if (activity.contains(activityName)) {
            return true;
        }


        return false;
    }


    /**
     * Follows the context's configured layout direction, not AppConfiguration's language.
     */
    public static boolean checkRTL(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * toggleSoftInput opens the keyboard when it is hidden, so it is called only when
     * isKeyboardVisible reports the keyboard shown and the input method is accepting text.
     */
    public static void hideSoftKeyboard(Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (isKeyboardVisible(activity)) {

            try {
                if (imm.isAcceptingText()) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            } catch (NullPointerException exception) {
                Logger.d("Keyboard Exception: already hidden");
            }

        }
    }


    public static boolean isKeyboardVisible(Activity activity) {


        Rect r = new Rect();

        View contentView = activity.findViewById(android.R.id.content);
        contentView.getWindowVisibleDisplayFrame(r);

        // The keyboard height is the root view's height minus the visible frame's bottom. For
        // example, a 2000 px root with frame bottom 1300 gives 700 > 300, so the keyboard counts
        // as visible. A 120 px button bar alone stays below the 15% threshold.
        int screenHeight = contentView.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom;

        return keypadHeight > screenHeight * 0.15; // 0.15 ratio is perhaps enough to determine keypad height.

    }



    /**
     * Sets Crashlytics custom keys for environment, location, message, time zone, request and
     * language, then records the exception. Afterwards it clears Request and Message so they do
     * not carry into later reports. Environment is set only for a non-null context and becomes
     * "Unknown" if reading the configuration throws. A null request leaves Request at the empty
     * value set by the previous call.
     */
    public static void nonCrashException(Context context, Exception exception, String exception_message, String request) {


        if (context != null) {
            try {
                FirebaseCrashlytics.getInstance().setCustomKey("Environment", AppConfiguration.Companion.getInstance().getEnvironment());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().setCustomKey("Environment", "Unknown");
            }
        }
        FirebaseCrashlytics.getInstance().setCustomKey("Country", LocationService.userLocation.toString());
        TimeZone tz = TimeZone.getDefault();

        FirebaseCrashlytics.getInstance().setCustomKey("Message", exception_message);
        // Combines the short standard-time name with the zone id, for example "CET -
        // Europe/Berlin".
        FirebaseCrashlytics.getInstance().setCustomKey("Time Zone", tz.getDisplayName(false, TimeZone.SHORT) + " - " + tz.getID());
        if (request != null)
            FirebaseCrashlytics.getInstance().setCustomKey("Request", request);
        FirebaseCrashlytics.getInstance().setCustomKey("language", Locale.getDefault().getDisplayLanguage());
        FirebaseCrashlytics.getInstance().recordException(exception);
        FirebaseCrashlytics.getInstance().setCustomKey("Request", "");
        FirebaseCrashlytics.getInstance().setCustomKey("Message", "");

    }


    /**
     * Counts true entries: {true, false, true} gives 2, and an empty array gives 0.
     */
    public static int truesInArray(boolean[] array) {
        int c = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i]) {
                c++;
            }

        }
        return c;
    }


    /**
     * Pairs entries by index, so values must be at least as long as array. For example, {false,
     * true} with ["m", "f"] gives ["f"].
     */
    public static ArrayList<String> boolToArrayList(boolean[] array, List<String> values) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length; i++) {

            if (array[i]) list.add(values.get(i));
        }
        return list;
    }


    /**
     * Prefers the configured language and uses the default locale's language code only when that
     * is null.
     */
    public static String getLang() {
        if (AppConfiguration.Companion.getInstance().getLanguage() != null)
            return AppConfiguration.Companion.getInstance().getLanguage();
        return Locale.getDefault().getLanguage();
    }


}
