/*
 * Shows an incoming video call as a ringing foreground notification with a full-screen screen and
 * Answer and Reject buttons. A start intent must carry accessToken, roomID, CompanyName and
 * CompanyLogo (ticketId is optional), and the service copies these into its fields and into the
 * notification's intents. An intent with the action "STOP_ACTION" instead sends a local "ended"
 * broadcast and removes the notification. liveCallActionReceiver handles both buttons and sends
 * that stop intent. The service does its work in onStartCommand rather than onHandleIntent.
 * Exceptions mostly lead to OnBoardingActivity being opened.
 */
package co.lorlevan.skiplino.notification;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.lorlevan.skiplino.Activities.OnBoarding.OnBoardingActivity;
import co.lorlevan.skiplino.Activities.VirtualCall.FullScreenNotification;
import co.lorlevan.skiplino.R;

import java.util.Objects;

public class LiveCallService extends IntentService {
    /**
     * Shared by createChannel and the builder; the two must stay equal for the notification to
     * land on this channel.
     */
    public String CHANNEL_ID = "Skiplino_Virtual_call";
    public String CHANNEL_NAME = "Skiplino_Virtual_call";
    /**
     * These fields persist across start commands. A later intent without extras leaves the
     * previous call's values in place, so the null check below can pass on old data.
     */
    public String accessToken, RoomID, CompanyName, CompanyLogo, ticketId;

    public LiveCallService() {
        // IntentService uses this name for its worker thread.
        super("virtual call");
    }


    /**
     * Runs only on Android 8 and later, where the channel, not the builder, sets sound and
     * vibration. IMPORTANCE_HIGH lets the call appear as a heads-up notification. The vibration
     * pattern alternates off and on times in milliseconds: wait 100, buzz 250, wait 500, then
     * repeat once.
     */
    public void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Call Notifications");
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), audioAttributes);
            channel.setVibrationPattern(new long[]{100, 250, 500, 100, 250, 500});
            NotificationManager notificationManager = getApplicationContext().getSystemService(NotificationManager.class);
            Objects.requireNonNull(notificationManager).createNotificationChannel(channel);
        }
    }

    /**
     * onStartCommand is overridden without calling super, so intents never reach this method.
     */
    @Override
    public void onHandleIntent(@Nullable Intent intent) {
    }


    @SuppressLint("UnspecifiedImmutableFlag")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The stop path broadcasts "ended" to in-app listeners and removes the notification
            // with stopForeground(true). The service itself is not stopped here.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("STOP_ACTION")) {
                Intent intent2 = new Intent("ended");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
                stopForeground(true);
                return START_STICKY;
            }
        } catch (Exception ignored) {
            // If anything in the stop check throws, the user is sent to the onboarding screen.
            Intent intent_onBoarding = new Intent(this, OnBoardingActivity.class);
            intent_onBoarding.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent_onBoarding);
            return START_STICKY;
        }
        try {
            // A sticky restart can deliver a null intent. getExtras then throws, and the outer
            // catch only drops the foreground state.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                accessToken = extras.getString("accessToken");
                RoomID = extras.getString("roomID");
                CompanyName = extras.getString("CompanyName");
                CompanyLogo = extras.getString("CompanyLogo");
                ticketId = extras.getString("ticketId");
            }
            // ticketId is not required; a call missing any of the other four extras posts nothing.
            if (accessToken == null || RoomID == null || CompanyName == null || CompanyLogo == null) {
                stopForeground(true);
                return START_STICKY;
            }
            try {
                Intent full_screen_intent = new Intent(getApplicationContext(), FullScreenNotification.class);
                full_screen_intent.putExtra("accessToken", accessToken);
                full_screen_intent.putExtra("roomID", RoomID);
                full_screen_intent.putExtra("CompanyName", CompanyName);
                full_screen_intent.putExtra("CompanyLogo", CompanyLogo);
                full_screen_intent.putExtra("ticketId", ticketId);

                PendingIntent full_screen_pending_intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // The fixed request code 113 with UPDATE_CURRENT means each new call
                    // overwrites the extras of the single full-screen PendingIntent.
                    full_screen_pending_intent = PendingIntent.getActivity(this, 113, full_screen_intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    full_screen_pending_intent = PendingIntent.getActivity(this, 113, full_screen_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                PendingIntent pendingIntentAccept;
                PendingIntent pendingIntentReject;
                // Answer carries all call extras for CallingActivity, while Reject carries only
                // the action, which is all the receiver reads for it.
                Intent acceptIntent = new Intent(getApplicationContext(), liveCallActionReceiver.class);
                acceptIntent.putExtra("accessToken", accessToken);
                acceptIntent.putExtra("roomID", RoomID);
                acceptIntent.putExtra("CompanyName", CompanyName);
                acceptIntent.putExtra("ticketId", ticketId);
                acceptIntent.putExtra("CompanyLogo", CompanyLogo);
                acceptIntent.putExtra("action", "RECEIVE_CALL");
                Intent rejectIntent = new Intent(getApplicationContext(), liveCallActionReceiver.class);
                rejectIntent.putExtra("action", "CANCEL_CALL");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // PendingIntents whose intents differ only in extras count as the same one, so
                    // the distinct codes 1200 and 1201 keep Answer and Reject apart.
                    pendingIntentAccept = PendingIntent.getBroadcast(getApplicationContext(), 1200, acceptIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    pendingIntentReject = PendingIntent.getBroadcast(getApplicationContext(), 1201, rejectIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntentAccept = PendingIntent.getBroadcast(getApplicationContext(), 1200, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    pendingIntentReject = PendingIntent.getBroadcast(getApplicationContext(), 1201, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // The channel must exist before a notification on it is posted.
                createChannel();
                NotificationCompat.Builder mBuild = new NotificationCompat.Builder(this, CHANNEL_ID);
                mBuild.setContentText(CompanyName);
                mBuild.setSmallIcon(R.drawable.ic_logo_white);
                mBuild.setColor(ContextCompat.getColor(this, R.color.redAccent));
                // Passing true marks the full-screen intent as high priority, so
                // FullScreenNotification can open directly when the device is locked or idle.
                mBuild.setFullScreenIntent(full_screen_pending_intent, true);
                mBuild.setContentTitle(getResources().getString(R.string.incoming_video_call));
                // Priority, vibration, lights and defaults apply only before Android 8; later
                // versions take these from the channel.
                mBuild.setPriority(Notification.PRIORITY_MAX);
                mBuild.setVibrate(new long[]{100, 250, 500, 100, 250, 500});
                mBuild.setLights(Color.RED, 3000, 3000);
                mBuild.setDefaults(Notification.DEFAULT_ALL);
                mBuild.setCategory(Notification.CATEGORY_CALL);

                // The button label is coloured through an HTML font tag. Android 7 and later need
                // the mode argument, hence the version split.
                String answer_str = "<font color=\"#6AD36E\">" + getResources().getString(R.string.Answer) + "</font>";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mBuild.addAction(0, Html.fromHtml(answer_str, Html.FROM_HTML_MODE_LEGACY), pendingIntentAccept);
                } else {
                    mBuild.addAction(0, Html.fromHtml(answer_str), pendingIntentAccept);
                }
                String reject_str =
                        "<font color=\"#DA5353\">" + getResources().getString(R.string.Reject) + "</font>";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mBuild.addAction(0, Html.fromHtml(reject_str, Html.FROM_HTML_MODE_LEGACY), pendingIntentReject);
                } else {
                    mBuild.addAction(0, Html.fromHtml(reject_str), pendingIntentReject);
                }

                mBuild.setAutoCancel(true);
                mBuild.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                Notification notification = mBuild.build();
                // FLAG_INSISTENT repeats the sound until the notification is cancelled or removed.
                notification.flags |= Notification.FLAG_INSISTENT;
                // The notification is posted under id 120, which stopForeground(true) in the stop
                // path removes.
                startForeground(120, notification);
            } catch (Exception ignored) {
                // A failure while building or posting the notification opens onboarding instead.
                Intent intent_onBoarding = new Intent(this, OnBoardingActivity.class);
                intent_onBoarding.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_onBoarding);
            }
        } catch (Exception ignored) {
            // For any other failure the service first tries to leave the foreground, and opens
            // onboarding only if that also throws.
            try {
                stopForeground(true);
            } catch (Exception k) {
                Intent intent_onBoarding = new Intent(this, OnBoardingActivity.class);
                intent_onBoarding.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_onBoarding);
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent.
        return START_STICKY;
    }


    /**
     * Returning null means clients cannot bind to this service; it is used only through start
     * intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
