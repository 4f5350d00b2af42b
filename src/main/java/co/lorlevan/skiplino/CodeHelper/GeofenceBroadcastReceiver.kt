/*
 * Turns a geofence entry event into a check-in notification that opens the ticket screen.
 * onReceive drops error events. For an enter transition, it takes the ticket id from the first
 * triggering geofence and looks it up in the active ticket list. It then builds an intent that
 * carries either the whole ticket as JSON or only its id. getGeofenceTransitionDetails formats the
 * transition and every triggering request id, and is used only for logging.
 */
package co.lorlevan.skiplino.CodeHelper

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat.BigTextStyle
import androidx.core.app.NotificationCompat.Builder
import androidx.core.content.ContextCompat

import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.TicketActivity
import co.lorlevan.skiplino.Models.Ticket
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.ActiveTicketList

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent

import kotlin.random.Random

class GeofenceBroadcastReceiver : BroadcastReceiver() {

    /**
     * The list reference is taken once, when the receiver is constructed, not on each event.
     */
    val activeTickets: List<Ticket?>? = ActiveTicketList.get()

    override fun onReceive(context: Context?, intent: Intent?) {
        // Both non-null assertions throw if the intent is null or fromIntent returns null.
        val geofencingEvent = GeofencingEvent.fromIntent(intent!!)!!
        if (geofencingEvent.hasError()) {
            val error = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.errorCode)
            Log.e("TAG", error)
            return
        }
        val geofenceTransition = geofencingEvent.geofenceTransition
        // Exit, dwell and any other transitions are only logged as invalid, and no notification is
        // shown.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            val triggeringGeofences = geofencingEvent.triggeringGeofences
            // Only the first triggering geofence is used. Its request id is "ticketId-branchId",
            // so the ticket id is the part before the first "-".
            val trigger =
                triggeringGeofences!![0].requestId.substringBefore("-")
            // The last matching ticket wins
            var ticket: Ticket? = null
            // With no match (e.g. the list is not loaded), the ticket screen fetches it by id.
            activeTickets?.forEach { i ->
                if (trigger == i?.id) ticket = i
            }
            val aIntent = Intent(context, TicketActivity::class.java)
            if (ticket != null) aIntent.putExtra("Ticket", Constants.gson.toJson(ticket)) else aIntent.putExtra("ticketID", trigger)
            // The position is 0 whichever ticket matched.
            aIntent.putExtra("Ticket_position", 0)
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from this receiver
            // share one PendingIntent, so a newer event replaces the extras of older notifications
            // that are still shown.
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                aIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            val geofenceTransitionDetails = getGeofenceTransitionDetails(
                geofenceTransition,
                triggeringGeofences
            )
            // Posts on the channel id "Skiplino", which must already exist on Android 8 and later
            // for the notification to appear.
            val builder = Builder(context!!, "Skiplino")
                .setSmallIcon(R.drawable.ic_logo_white)
                .setContentTitle(context.resources.getString(R.string.app_name))
                .setColor(ContextCompat.getColor(context, R.color.redAccent))
                .setContentText(context.resources.getString(R.string.checkIn))
                .setStyle(
                    BigTextStyle()
                        .setBigContentTitle(context.resources.getString(R.string.checkIn))
                        .bigText(context.resources.getString(R.string.checkInNotification))
                        .setSummaryText("")
                )
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The id is random in 0 to 999, so separate events usually give separate
            // notifications, though two ids can collide.
            notificationManager.notify(
                Random(System.currentTimeMillis()).nextInt(0, 1000),
                builder.build()
            )
            Log.i(TAG, geofenceTransitionDetails)
        } else {
            Log.e(TAG, "geoTransition isn't valid: $geofenceTransition")
        }
    }

    companion object {
        private fun getGeofenceTransitionDetails(
            geofenceTransition: Int,
            triggeringGeofences: List<Geofence>?
        ): String {
            val geofenceTransitionString = when (geofenceTransition) {
                Geofence.GEOFENCE_TRANSITION_ENTER -> "transition - enter"
                Geofence.GEOFENCE_TRANSITION_EXIT -> "transition - exit"
                Geofence.GEOFENCE_TRANSITION_DWELL -> "transition - dwell"
                else -> "unknown transition"
            }

            val triggeringGeofencesIdsList: ArrayList<String> = ArrayList()
            // The caller has already indexed this list at 0, so it is non-null when it reaches
            // here.
            for (geofence in triggeringGeofences!!) {
                triggeringGeofencesIdsList.add(geofence.requestId)
            }

            // Example: request ids 12-3 and 15-3 on an enter transition give "transition - enter:
            // 12-3, 15-3".
            val triggeringGeofencesIdsString = TextUtils.join(", ", triggeringGeofencesIdsList)
            return "$geofenceTransitionString: $triggeringGeofencesIdsString"
        }

        private const val TAG = "TAG geofence Details"
    }

}
