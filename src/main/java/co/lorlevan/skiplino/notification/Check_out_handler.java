/*
 * Runs as a WorkManager job that, after a delay, fetches a ticket's current state from the server
 * and, if the ticket has been called, posts a reminder notification that opens TicketActivity for
 * it. scheduleReminder queues the job with its input data; doWork reads the serialized ticket, the
 * reminder kind and the notification id from that data. doWork then runs the fetch synchronously,
 * and the callback chooses the message. "EndTime" shows the time_is_up text and "FiveMinLeft"
 * shows five_minutes_before; any other kind posts nothing. A network IOException makes WorkManager
 * retry the job; every other outcome ends it as a success.
 */
package co.lorlevan.skiplino.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.TicketActivity;
import co.lorlevan.skiplino.CodeHelper.Constants;
import co.lorlevan.skiplino.CodeHelper.OtherUtilises;
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack;
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator;
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi;
import co.lorlevan.skiplino.Models.RestResponse;
import co.lorlevan.skiplino.Models.Ticket;
import co.lorlevan.skiplino.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class Check_out_handler extends Worker {

    public Check_out_handler(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The input must carry a "ticket" JSON with an id, since getId is called on the result
        // right away.
        Ticket ticket = Constants.gson.fromJson(getInputData().getString("ticket"), Ticket.class);
        // Only compared inside the callback, and only once the ticket is CALLED, so a null kind
        // matters only then.
        String notifyType = getInputData().getString("notifyType");
        Log.e("Test1", ticket.getId());
        // "id" is the notification id, so a later reminder with the same id replaces the earlier
        // one; it defaults to 0.
        int id = getInputData().getInt("id", 0);

        SkiplinoCustomerApi service = ServiceGenerator.createService(SkiplinoCustomerApi.class);
        // Only the stored ticket's id is used; the notification decision rests on the fresh server
        // copy, not on the serialized one.
        Call<RestResponse<Ticket>> call = service.geTicket(ticket.getId(), OtherUtilises.getLang());
        AuthCallBack<RestResponse<Ticket>> callback = new AuthCallBack<RestResponse<Ticket>>() {
            @Override
            public void onResponse(Response<RestResponse<Ticket>> response, Call<RestResponse<Ticket>> call) {
                // Continues only when AuthCallBack's checkStatusCode(200) holds and
                // isEmptyResponse is false; otherwise nothing is posted, and the job still ends as
                // a success.
                if (checkStatusCode(200) && !isEmptyResponse()) {
                    Ticket ticket = response.body().getData();
                    // A ticket in any other status posts nothing, so a reminder for a ticket that
                    // is no longer called stays silent.
                    if (ticket.getStatus().equals(Ticket.Status.CALLED)) {
                        Intent intent = new Intent(getApplicationContext(), TicketActivity.class);
                        // NEW_TASK is required to start an activity from the application context,
                        // and CLEAR_TASK drops whatever task was already open.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("ticketID", ticket.getId());
                        PendingIntent TicketIntent;
                        // From Android 12 a PendingIntent must state its mutability. The request
                        // code is the ticket id's hashCode, so two reminders for the same ticket
                        // share one PendingIntent, and UPDATE_CURRENT refreshes its extras.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            TicketIntent = PendingIntent.getActivity(getApplicationContext(), ticket.getId().hashCode(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        } else {
                            TicketIntent = PendingIntent.getActivity(getApplicationContext(), ticket.getId().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        NotificationManager notificationManager =
                                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        // Notifications channel
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The id "Skiplino" must match the one given to both builders below.
                            // Creating a channel that already exists does not change its
                            // importance.
                            NotificationChannel channel = new NotificationChannel(
                                    "Skiplino",
                                    "Skiplino",
                                    NotificationManager.IMPORTANCE_DEFAULT);

                            assert notificationManager != null;
                            notificationManager.createNotificationChannel(channel);
                        }
                        //sound
                        Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + R.raw.doorbell);
                        // On Android 8 and later the channel decides the sound, so the setSound
                        // calls in both branches take effect only on older versions.
                        if (notifyType.equals("EndTime")) {
                            NotificationCompat.Builder mBuild = new NotificationCompat.Builder(getApplicationContext(), "Skiplino");
                            mBuild.setSmallIcon(R.drawable.ic_logo_white);
                            mBuild.setContentTitle(getApplicationContext().getString(R.string.app_name));
                            mBuild.setContentText(getApplicationContext().getResources().getString(R.string.app_name));
                            NotificationCompat.BigTextStyle bigendText = new NotificationCompat.BigTextStyle();
                            bigendText.setBigContentTitle(getApplicationContext().getResources().getString(R.string.app_name));
                            bigendText.bigText(getApplicationContext().getResources().getString(R.string.time_is_up));
                            bigendText.setSummaryText("");
                            mBuild.setStyle(bigendText);
                            mBuild.setColor(ContextCompat.getColor(getApplicationContext(), R.color.redAccent));
                            mBuild.setContentIntent(TicketIntent);
                            mBuild.setSound(alarmSound, AudioManager.STREAM_NOTIFICATION);
                            mBuild.setAutoCancel(true);
                            // Posting under the same id replaces the earlier notification rather
                            // than stacking a new one.
                            notificationManager.notify(id, mBuild.build());
                        } else if (notifyType.equals("FiveMinLeft")) {
                            NotificationCompat.Builder mBuild = new NotificationCompat.Builder(getApplicationContext(), "Skiplino");
                            mBuild.setSmallIcon(R.drawable.ic_logo_white);
                            mBuild.setContentTitle(getApplicationContext().getString(R.string.app_name));
                            mBuild.setContentText(getApplicationContext().getResources().getString(R.string.app_name));
                            NotificationCompat.BigTextStyle bigendText = new NotificationCompat.BigTextStyle();
                            bigendText.setBigContentTitle(getApplicationContext().getResources().getString(R.string.app_name));
                            bigendText.bigText(getApplicationContext().getResources().getString(R.string.time_is_up));
                            bigendText.setSummaryText("");
                            mBuild.setStyle(bigendText);
                            mBuild.setColor(ContextCompat.getColor(getApplicationContext(), R.color.redAccent));
                            mBuild.setContentIntent(TicketIntent);
                            // The second setStyle call replaces the first, so the expanded text
                            // shown is five_minutes_before rather than time_is_up.
                            mBuild.setContentText(getApplicationContext().getResources().getString(R.string.app_name));
                            NotificationCompat.BigTextStyle fiveminText = new NotificationCompat.BigTextStyle();
                            fiveminText.setBigContentTitle(getApplicationContext().getResources().getString(R.string.app_name));
                            fiveminText.bigText(getApplicationContext().getResources().getString(R.string.five_minutes_before));
                            fiveminText.setSummaryText("");
                            mBuild.setStyle(fiveminText);
                            mBuild.setSound(alarmSound, AudioManager.STREAM_NOTIFICATION);
                            mBuild.setAutoCancel(true);
                            notificationManager.notify(id, mBuild.build());
                        }
                    }
                }
            }
        };
        // The fetch runs on the worker's thread, so the work ends only after the reminder is
        // posted, and a fetch that fails is retried by WorkManager.
        try {
            // execute blocks this worker thread until the response arrives. It throws IOException
            // when the request cannot complete, for example with no network.
            callback.onResponse(call, call.execute());
        } catch (IOException e) {
            return Result.retry();
        }
        // Success is returned even when the server answers with a non-200 status or the ticket is
        // not called, so those cases are not retried.
        return Result.success();
    }

    /**
     * delay is in milliseconds, and Tag lets callers cancel pending reminders by tag. myData needs
     * "ticket", "notifyType" and "id" (an int), as read by doWork.
     */
    public static void scheduleReminder(long delay, Data myData, String Tag) {
        // The delay is counted from enqueueing. Every request gets the caller's tag, so all
        // pending reminders of a kind can be cancelled together.
        OneTimeWorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(Check_out_handler.class)
                        .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                        .addTag(Tag)
                        .setInputData(myData)
                        .build();
        // enqueue returns at once. WorkManager stores the request, so it can still run after the
        // app process has been restarted.
        WorkManager.getInstance().enqueue(uploadWorkRequest);
    }
}
