/*
 * Handles the Answer and Reject buttons of the call notification. "RECEIVE_CALL" copies the call
 * extras into fields and opens CallingActivity through performAction1. Both "RECEIVE_CALL" and
 * "CANCEL_CALL" send "STOP_ACTION" to LiveCallService to end the ringing notification.
 */
package co.lorlevan.skiplino.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import co.lorlevan.skiplino.Activities.VirtualCall.CallingActivity;

public class liveCallActionReceiver extends BroadcastReceiver {
    public String accessToken, RoomID, CompanyName, CompanyLogo, ticketId;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every intent delivered here must carry "action", since equals is called on it directly.
        String action = intent.getStringExtra("action");
        if (action.equals("RECEIVE_CALL")) {
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    accessToken = extras.getString("accessToken");
                    RoomID = extras.getString("roomID");
                    ticketId = extras.getString("ticketId");
                    CompanyName = extras.getString("CompanyName");
                    CompanyLogo = extras.getString("CompanyLogo");

                    performAction1(context);
                }
                // performAction1 has already sent a stop, so a missing required field leads to a
                // second one.
                if (accessToken == null || RoomID == null || CompanyName == null || CompanyLogo == null) {

                    context.startService(new Intent(context, LiveCallService.class).setAction("STOP_ACTION"));

                }
            } catch (Exception ex) {
                context.startService(new Intent(context, LiveCallService.class).setAction("STOP_ACTION"));
            }

        } else if (action.equals("CANCEL_CALL")) {
            context.startService(new Intent(context, LiveCallService.class).setAction("STOP_ACTION"));
        }

        // Below Android 12 this broadcast collapses the notification shade, so the opened screen
        // is visible.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(it);
        }
    }


    public void performAction1(Context context) {
        Intent intent = new Intent(context, CallingActivity.class);
        intent.putExtra("accessToken", accessToken);
        intent.putExtra("roomID", RoomID);
        intent.putExtra("CompanyName", CompanyName);
        intent.putExtra("CompanyLogo", CompanyLogo);
        intent.putExtra("ticketId", ticketId);
        // NEW_TASK is needed because a receiver's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        context.startService(new Intent(context, LiveCallService.class).setAction("STOP_ACTION"));
    }
}
