/*
 * Turns integer codes into strings that describe the device. The model, maker, OS release, screen
 * size, zone and locale come from Build, the display metrics and the defaults at the time of the
 * call. The codes are not in a row, so numbers such as 6 or 12 fall to the default branch.
 */
package co.lorlevan.skiplino.CodeHelper.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Describes the device for the push installation (notifications/install): pass one of the DEVICE_
 * codes to getDeviceInfo.
 */
public class DeviceUtils {
    public static final int DEVICE_HARDWARE_MODEL = 1;
    public static final int DEVICE_MANUFACTURE = 2;
    public static final int DEVICE_SYSTEM_NAME = 3;
    public static final int DEVICE_VERSION = 4;
    public static final int DEVICE_RESOLUTION = 5;
    public static final int DEVICE_TIME_ZONE = 11;
    public static final int DEVICE_LOCALE = 13;

    /**
     * Never null: an unknown code gives "".
     */
    public static String getDeviceInfo(Context context, int type) {
        switch (type) {
            case DEVICE_HARDWARE_MODEL:
                return Build.MODEL;
            case DEVICE_MANUFACTURE:
                return Build.MANUFACTURER;
            case DEVICE_SYSTEM_NAME:
                // A fixed name, so every device reports the same system name.
                return "android";
            case DEVICE_VERSION:
                return Build.VERSION.RELEASE;
            case DEVICE_RESOLUTION:
                // Only this case uses the context, so other codes do not read it. The pixel size
                // is formatted as width x height, for example 1080x1920.
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                return metrics.widthPixels + "x" + metrics.heightPixels;
            case DEVICE_TIME_ZONE:
                return TimeZone.getDefault().getID();
            case DEVICE_LOCALE:
                // Locale.toString gives forms such as en_US, with an underscore.
                return Locale.getDefault().toString();
            default:
                return "";
        }
    }
}
