/*
 * Sets up app-wide services when the process starts and notes when the whole app goes to the
 * background. onCreate creates the notification channel on Android 8+, configures the logger,
 * forces light mode, starts MoPub, Crashlytics, Maps and Branch, and registers this object with
 * ProcessLifecycleOwner. That registration makes the ON_STOP handler run when the app leaves the
 * foreground; it sets the static requiredRefresh flag and clears any single-company ID.
 * checkPlayServices is a static helper activities can call.
 */
package co.lorlevan.skiplino;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import co.lorlevan.skiplino.CodeHelper.DataStoreHelper;
import co.lorlevan.skiplino.StaticData.SingleCompanyMode;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.MapsInitializer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import io.branch.referral.Branch;

public class App extends Application implements LifecycleObserver {
    /**
     * Set to true on backgrounding; nothing in this class sets it back to false.
     */
    public static boolean requiredRefresh = false;
    public final SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID");

    /**
     * Returns true only for SUCCESS; any other result returns false, with a log line only when the
     * error isn't user-resolvable. No resolution dialog is shown.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (!googleAPI.isUserResolvableError(result)) {
                Log.i("App", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        requiredRefresh = true;
        // Clearing the company ID stops single-company mode from carrying over to the next
        // foreground.
        if (SingleCompanyMode.Companion.getCompanyID() != null) {
            SingleCompanyMode.Companion.setCompanyID(null);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The "Skiplino" channel (ticket status, chat, check-in and reminder notifications) must
        // exist before the first of them is posted on Android 8+.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ((android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new android.app.NotificationChannel("Skiplino", "Skiplino", android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // Whether to show thread info or not
                .methodCount(0)         // How many method lines to show
                .methodOffset(7)        // Hides internal method calls up to offset
                .tag("")
                .build();
        // Forces the light theme whatever the system night-mode setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
        // Silences MoPub logging before the SDK is initialized with this configuration; the
        // completion callback does nothing.
        configBuilder.withLogLevel(MoPubLog.LogLevel.NONE);
        MoPub.initializeSdk(this, configBuilder.build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
            }
        });
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        // Without this registration the two lifecycle handlers never run and requiredRefresh is
        // never set.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        MapsInitializer.initialize(this);

        Branch.getAutoInstance(this);
        DataStoreHelper dataStoreHelper = new DataStoreHelper();
    }
}
