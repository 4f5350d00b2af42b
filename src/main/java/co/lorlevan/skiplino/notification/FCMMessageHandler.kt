/*
 * Handles incoming push messages and token changes for the app. Every message first refreshes any
 * placed ticket widgets. It is then routed by its data keys to call, chat or ticket-status
 * handling, and only the first matching key ("call", then "chat", then "statusCode" with
 * "ticketId") acts. Screens learn of changes only through LocalBroadcastManager intents named
 * "ticket-event" and "end-call-event", while notifications and LiveCallService cover the case
 * where no screen is listening. A new token is reported to the server with device and customer
 * details, and it is stored locally only after the server accepts it.
 */
package co.lorlevan.skiplino.notification

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Data

import co.lorlevan.skiplino.Activities.Chat.ChatActivity
import co.lorlevan.skiplino.Activities.Chat.Virgil.VirgilAPI
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.TicketActivity
import co.lorlevan.skiplino.Activities.VirtualCall.CallingActivity
import co.lorlevan.skiplino.CodeHelper.Analytics
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.OtherUtilises
import co.lorlevan.skiplino.CodeHelper.network.ApiService
import co.lorlevan.skiplino.CodeHelper.network.AuthCallBack
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator
import co.lorlevan.skiplino.CodeHelper.network.SkiplinoCustomerApi
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils
import co.lorlevan.skiplino.CodeHelper.utils.DeviceUtils
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.RestResponse
import co.lorlevan.skiplino.Models.Ticket
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.Widgets.Tickets.LargeWidget
import co.lorlevan.skiplino.Widgets.Tickets.MediumWidget
import co.lorlevan.skiplino.Widgets.Tickets.SmallWidget

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.orhanobut.logger.Logger

import java.util.Date
import java.util.Locale
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs as the platform messaging service and keeps no fields of its own. Each callback reads
 * shared state only from singletons such as AppConfiguration.instance, Customer.instance and
 * TicketActivity.FCMTicketNotificationFlag, and from the running activities.
 */
class FCMMessageHandler : FirebaseMessagingService() {

    /**
     * Asks one widget provider class to redraw the given widget ids by sending it the standard
     * widget update broadcast, which the provider handles in its onUpdate.
     */
    fun broadcastWidgetUpdate(context: Context, widgetIds: IntArray, widgetClass: Class<*>) {
        // If no widget of this size is placed, nothing is sent, so a provider is never woken with
        // an empty id list.
        if (widgetIds.isEmpty()) return

        // The intent names the provider class explicitly, so only that provider receives this
        // update and only for these ids.
        val intent = Intent(context, widgetClass).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
        }
        context.sendBroadcast(intent)
    }

    /**
     * Posts or removes the chat notification for one ticket, depending on the "status" field of
     * the chat JSON. Statuses "start" and "newMessage" post a notification, "end" cancels it, and
     * a missing or other status does nothing. If "token", "channel", "companyLogo" or
     * "companyName" is missing, getString throws, the outer catch swallows it, and no notification
     * appears.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    fun createChatNotification(data: JSONObject, msg: String?, ticketId: String?) {
        // Callers pass null for a plain chat start, which falls back to the chat_start string
        // resource as the notification text.
        val msgs = msg ?: getString(R.string.chat_start)
        try {

            if (data.has("status") && (data.getString("status") == "start" || data.getString("status") == "newMessage")) {
                val intent = Intent(this@FCMMessageHandler, ChatActivity::class.java)
                intent.putExtra("ticketID", ticketId)
                intent.putExtra("Client_Token", data.getString("token"))
                intent.putExtra("ch_ID", data.getString("channel"))
                intent.putExtra("Company_logo", data.getString("companyLogo"))
                intent.putExtra("Company_name", data.getString("companyName"))
                // The secure-chat extras are optional, and the first missing key stops the rest.
                // For example, if "isSecureChat" is present but "virgil" is absent, "secure" is
                // set but none of the identity or token extras are.
                try {
                    intent.putExtra("secure", data.getBoolean("isSecureChat"))
                    intent.putExtra(
                        "virgil_my_identity", data.getJSONObject("virgil")
                            .getJSONObject("customer").getString("identity")
                    )
                    intent.putExtra(
                        "virgil_Token", data.getJSONObject("virgil")
                            .getJSONObject("customer").getString("token")
                    )
                    intent.putExtra(
                        "virgil_agent_identity", data.getJSONObject("virgil")
                            .getJSONObject("user").getString("identity")
                    )
                } catch (e: Exception) {
                }
                // If ChatActivity is already in the task, the activities above it are cleared so
                // the tap lands on that chat screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The request code is the ticket id's hash, so each ticket gets its own
                // PendingIntent; a null ticketId hashes to 0. Android 12 and later require an
                // explicit mutability flag, hence the FLAG_IMMUTABLE branch.
                val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.getActivity(
                        this@FCMMessageHandler, ticketId.hashCode(), intent,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                    )
                } else {
                    PendingIntent.getActivity(
                        this@FCMMessageHandler, ticketId.hashCode(), intent,
                        PendingIntent.FLAG_ONE_SHOT
                    )
                }
                // The sound is the app's raw "notification" resource, addressed by a
                // package-scoped android.resource URI.
                val soundUri = Uri.parse("android.resource://$packageName/${R.raw.notification}")
                // On Android 8 and later, the notification appears only if a channel with this id
                // already exists.
                val mBuilder =
                    NotificationCompat.Builder(
                        this,
                        "Skiplino"
                    )
                mBuilder.setSmallIcon(R.drawable.ic_logo_white)
                mBuilder.setContentTitle(getString(R.string.app_name))
                mBuilder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION)
                mBuilder.setContentText(data.getString("companyName"))
                val inboxStyle: NotificationCompat.BigTextStyle = NotificationCompat.BigTextStyle()
                inboxStyle.setBigContentTitle(data.getString("companyName"))
                inboxStyle.bigText(msgs)
                inboxStyle.setSummaryText("")
                mBuilder.setStyle(inboxStyle)
                // Vibration defaults and maximum priority give a heads-up style alert on versions
                // that still honour builder priority instead of channel importance.
                mBuilder.setDefaults(Notification.DEFAULT_VIBRATE)
                mBuilder.priority = NotificationCompat.PRIORITY_MAX
                mBuilder.setAutoCancel(true)
                mBuilder.color = ContextCompat.getColor(this, R.color.redAccent)
                mBuilder.setContentIntent(pendingIntent)
                val mNotifyMgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                // Using the ticket's hash as the notification id makes each new message for the
                // same ticket replace the previous one. It is also what lets the "end" branch
                // below cancel exactly this notification.
                mNotifyMgr.notify(ticketId.hashCode(), mBuilder.build())
            } else if (data.has("status") && data.getString("status") == "end") {
                val mNotifyMgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                mNotifyMgr.cancel(ticketId.hashCode())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Entry point for every data message. Widgets are refreshed first, whatever the message type,
     * and then exactly one branch runs, based on which data key is present.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.e("onMessageReceived", "onMessageReceived")
        Log.e("onMessageReceived", remoteMessage.data.keys.toString())

        // getAppWidgetIds returns an empty array when no widget of that provider is placed, which
        // the isNotEmpty checks below rely on.
        val mediumWidgetIds =
            AppWidgetManager.getInstance(applicationContext)
                .getAppWidgetIds(
                    applicationContext?.let {
                        ComponentName(
                            it,
                            MediumWidget::class.java
                        )
                    }
                )

        /// TicketWidget
        val largeWidgetIds =
            AppWidgetManager.getInstance(applicationContext)
                .getAppWidgetIds(
                    applicationContext?.let {
                        ComponentName(
                            it,
                            LargeWidget::class.java
                        )
                    }
                )

        val smallWidgetIds =
            AppWidgetManager.getInstance(applicationContext)
                .getAppWidgetIds(
                    applicationContext?.let {
                        ComponentName(
                            it,
                            SmallWidget::class.java
                        )
                    }
                )
        val widgetManager: AppWidgetManager = AppWidgetManager.getInstance(applicationContext)


        // Medium and large widgets hold ticket lists. After the update broadcast,
        // notifyAppWidgetViewDataChanged makes their list adapters reload the data for the list
        // view ids named here.
        if (mediumWidgetIds.isNotEmpty()) {
            applicationContext?.let { context ->
                broadcastWidgetUpdate(context, mediumWidgetIds, MediumWidget::class.java)
            }


            widgetManager.notifyAppWidgetViewDataChanged(mediumWidgetIds, R.id.mediumTicketListView)
        }

        if (largeWidgetIds.isNotEmpty()) {
            applicationContext?.let { context ->
                broadcastWidgetUpdate(context, largeWidgetIds, LargeWidget::class.java)
            }

            widgetManager.notifyAppWidgetViewDataChanged(largeWidgetIds, R.id.ticketListView)
        }

        // The small widget only gets the update broadcast, because no list view is refreshed for
        // it.
        if (smallWidgetIds.isNotEmpty()) {
            applicationContext?.let { context ->
                broadcastWidgetUpdate(context, smallWidgetIds, SmallWidget::class.java)
            }
        }
        Log.e("onMessageReceived", "WidgetUpdated")
        Log.e("onMessageReceived", mediumWidgetIds.toString())
        // "call" takes priority, so a message carrying both "call" and "chat" is handled only as a
        // call.
        if (remoteMessage.data?.get("call") != null) {
            try {
                val data = remoteMessage.data["call"]

                // The "call" value is a JSON string, so a malformed value throws JSONException,
                // which is caught at the end of this branch.
                val call = JSONObject(data!!)
                // A ringing call starts LiveCallService with the call token, room, company details
                // and the top-level "ticketId".
                if (call.getString("status") == "ringing") {

                    try {
                        val myService: Intent = Intent(baseContext, LiveCallService::class.java)
                        myService.putExtra("accessToken", call.getString("token"))
                        myService.putExtra("roomID", call.getString("room"))
                        myService.putExtra("CompanyName", call.getString("companyName"))
                        myService.putExtra("CompanyLogo", call.getString("companyLogo"))
                        myService.putExtra("ticketId", remoteMessage.data["ticketId"])
                        startService(myService)

                    } catch (e: Exception) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                val myService: Intent =
                                    Intent(baseContext, LiveCallService::class.java)
                                myService.putExtra("accessToken", call.getString("token"))
                                myService.putExtra("roomID", call.getString("room"))
                                myService.putExtra("CompanyName", call.getString("companyName"))
                                myService.putExtra("CompanyLogo", call.getString("companyLogo"))
                                myService.putExtra("ticketId", remoteMessage.data["ticketId"])
                                startForegroundService(myService)
                            } else {

                                // Below Android 8, the retry uses startService again with the same
                                // extras.
                                val serviceIntent =
                                    Intent(baseContext, LiveCallService::class.java)
                                serviceIntent.putExtra("accessToken", call.getString("token"))
                                serviceIntent.putExtra("ticketId", remoteMessage.data["ticketId"])
                                serviceIntent.putExtra("roomID", call.getString("room"))
                                serviceIntent.putExtra(
                                    "CompanyName",
                                    call.getString("companyName")
                                )
                                serviceIntent.putExtra(
                                    "CompanyLogo",
                                    call.getString("companyLogo")
                                )
                                startService(serviceIntent)

                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                }
                // An ended call sends STOP_ACTION to LiveCallService, using the same startService
                // then startForegroundService fallback as the ringing case.
                if (call.getString("status") == "ended") {
                    try {
                        startService(
                            Intent(
                                this@FCMMessageHandler,
                                LiveCallService::class.java
                            )
                                .setAction("STOP_ACTION")
                        )
                    } catch (e: Exception) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(
                                    Intent(
                                        this@FCMMessageHandler,
                                        LiveCallService::class.java
                                    )
                                        .setAction("STOP_ACTION")
                                )

                            } else {
                                startService(
                                    Intent(
                                        this@FCMMessageHandler,
                                        LiveCallService::class.java
                                    )
                                        .setAction("STOP_ACTION")
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    // Open screens get "end-call-event" after the stop request, whether or not
                    // that request succeeded.
                    try {
                        val intent = Intent("end-call-event")
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            Log.e("onMessageReceived", "calling")
        } else if (remoteMessage.data?.get("chat") != null) {
            Log.e("onMessageReceived", "chat")
            Logger.t("FCMMessageHandler").v("Notification data: " + remoteMessage.data.keys)
            try {
                val msg = remoteMessage.data["chat"]
                val data = JSONObject(msg!!)
                val ticketId: String? = remoteMessage.data["ticketId"]

                // New messages are announced only when ChatActivity is not active; otherwise the
                // open chat screen is left to show them.
                if (data.has("status") && data.getString("status") == "newMessage") {
                    if (!OtherUtilises.isActivityActive("ChatActivity", baseContext)) {
                        // Builds the text from the New_message_from format string with the company
                        // name, for example "New message from" plus the company name.
                        val msgs: String = String.format(
                            Locale.getDefault(),
                            this@FCMMessageHandler.resources.getString(R.string.New_message_from),
                            data.getString("companyName")
                        )
                        createChatNotification(data, msgs, ticketId)
                    }
                } else if (data.has("status") && data.getString("status") == "end") {
                    val context: Context? = applicationContext
                    // While one of the app's screens is in the foreground, only the screens are told.
                    if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        val intent = Intent("ticket-event")
                        intent.putExtra("chat", "active")
                        intent.putExtra("statusCode", remoteMessage.data["statusCode"])
                        intent.putExtra("ticketId", remoteMessage.data["ticketId"])
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

                    } else {
                        // In the background, the app fetches the customer's tickets with status
                        // "waiting" to decide whether any secure chat is still open.
                        val allTickets: Call<RestResponse<List<Ticket?>?>> =
                            ServiceGenerator.createService(SkiplinoCustomerApi::class.java)
                                .getTicketsByStatus(
                                    "waiting",
                                    OtherUtilises.getLang()
                                )
                        allTickets.enqueue(object : AuthCallBack<RestResponse<List<Ticket?>?>?>(context) {
                            override fun onResponse(
                                response: Response<RestResponse<List<Ticket?>?>?>,
                                tickets: Call<RestResponse<List<Ticket?>?>?>
                            ) {
                                // Counts tickets whose chat is secure and whose chat status is not
                                // "ended". For example, two waiting tickets with one open secure
                                // chat give counter 1, and no logout happens.
                                if (checkStatusCode(200)) {
                                    if (!response.body()!!.data.isNullOrEmpty()) {
                                        var counter = 0
                                        for (i in response.body()!!.data!!.indices) {
                                            if (response.body()!!.data!![i]?.chat != null) {
                                                if (response.body()!!.data!![i]?.chat!!.isSecure && response.body()!!.data!![i]?.chat!!.status != "ended"
                                                ) {
                                                    counter++
                                                }
                                            }
                                        }
                                        // No open secure chat remains, so
                                        // VirgilAPI.logoutFromAnyWhere is called; an empty or null
                                        // ticket list below leads to the same call. Nothing
                                        // happens unless checkStatusCode(200) passes.
                                        if (counter == 0) {
                                            VirgilAPI.logoutFromAnyWhere(this@FCMMessageHandler.applicationContext)
                                        }

                                    } else {
                                        VirgilAPI.logoutFromAnyWhere(this@FCMMessageHandler.applicationContext)
                                    }
                                }
                            }

                            override fun onFinish() {}
                        })
                        // This broadcast is sent right after the request is queued, without
                        // waiting for its response.
                        val intent = Intent("ticket-event")
                        intent.putExtra("chat", "active")
                        intent.putExtra("statusCode", remoteMessage.data["statusCode"])
                        intent.putExtra("ticketId", remoteMessage.data["ticketId"])
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    }
                } else {
                    createChatNotification(data, null, ticketId)
                    val intent = Intent("ticket-event")
                    intent.putExtra("chat", "active")
                    intent.putExtra("statusCode", remoteMessage.data["statusCode"])
                    intent.putExtra("ticketId", remoteMessage.data["ticketId"])
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (remoteMessage.data?.get("statusCode") != null && remoteMessage.data["ticketId"] != null) {
            // When the customer is called, the ticket is fetched so the end of the appointment can
            // be worked out and reminders scheduled.
            if (remoteMessage.data?.get("statusCode") == "called") {
                val currentTicket: Call<RestResponse<Ticket?>?> =
                    ServiceGenerator.createService(SkiplinoCustomerApi::class.java)
                        .geTicket(
                            remoteMessage.data["ticketId"],
                            OtherUtilises.getLang()
                        )
                currentTicket.enqueue(object : AuthCallBack<RestResponse<Ticket?>?>(this) {
                    override fun onResponse(
                        response: Response<RestResponse<Ticket?>?>,
                        currentTicket: Call<RestResponse<Ticket?>?>
                    ) {
                        if (checkStatusCode(200)) {
                            // Reminders are scheduled only when the response is not empty and the
                            // ticket's service has booking options with a non-null "scan" entry.
                            if (!isEmptyResponse) {
                                val ticket: Ticket? = response.body()!!.data
                                if (ticket?.service?.bookingOptions != null && ticket.service?.bookingOptions!!.scan != null) {
                                    // startTime is the ticket's own time, and callTime starts
                                    // there too before being replaced by the log time below.
                                    val startTime: Date? =
                                        DateUtils.parseDate(ticket.time)
                                    var callTime: Date? =
                                        DateUtils.parseDate(ticket.time)
                                    // Every log entry with code "called" overwrites callTime, so
                                    // the last one wins.
                                    for (i in ticket.log!!.indices) {
                                        if (ticket.log!![i].code.toString() == "called") {
                                            callTime = DateUtils.parseDate(
                                                ticket.log!![i].at
                                            )
                                        }
                                    }
                                    // Duration is added straight to millisecond timestamps. If the
                                    // call came after the start, close is startTime plus duration:
                                    // start 10:00, call 10:10 and 30 minutes give 10:10 + (30 -
                                    // 10) = 10:30. Otherwise close is callTime plus duration.
                                    val close: Date = if (callTime!!.after(startTime)) {
                                        Date(
                                            callTime.time + (ticket.service!!.bookingOptions.appointment.duration - (callTime.time - startTime!!.time))
                                        )
                                    } else {
                                        Date(ticket.service!!.bookingOptions.appointment.duration + callTime.time)
                                    }
                                    // Math.random() is in [0, 1), so the id falls between 1 and 50
                                    // inclusive.
                                    val id: Int = (Math.random() * 50 + 1).toInt()
                                    val data =
                                        Data.Builder().putString("ticket", Constants.gson.toJson(ticket))
                                            .putString("notifyType", "EndTime").putInt("id", id)
                                            .build()
                                    // The delay is the time from now until close, in milliseconds.
                                    // The reminder data carries the ticket as JSON, the type
                                    // "EndTime" and the id, and each reminder is given a fresh
                                    // random UUID string.
                                    Check_out_handler.scheduleReminder(
                                        close.time - System.currentTimeMillis(),
                                        data,
                                        UUID.randomUUID().toString()
                                    )
                                    // The "FiveMinLeft" reminder is added only when more than five
                                    // minutes remain. If close is 20 minutes away, the delays are
                                    // 1,200,000 ms and 900,000 ms; if close is 3 minutes away,
                                    // only "EndTime" is scheduled.
                                    if (System.currentTimeMillis() < close.time - 5 * 60 * 1000) {
                                        val id1: Int = (Math.random() * 50 + 1).toInt()
                                        val data2 =
                                            Data.Builder().putString("ticket", Constants.gson.toJson(ticket))
                                                .putString("notifyType", "FiveMinLeft").putInt("id", id1)
                                                .build()
                                        Check_out_handler.scheduleReminder(
                                            (close.time + (-(5 * 60 * 1000))) - System.currentTimeMillis(),
                                            data2,
                                            UUID.randomUUID().toString()
                                        )
                                    }
                                }
                            }
                        }
                    }
                })
            }
            // Every status update, including "called", is broadcast to open screens as
            // "ticket-event" with the status code and ticket id.
            val intent = Intent("ticket-event")
            intent.putExtra("statusCode", remoteMessage.data["statusCode"])
            intent.putExtra("ticketId", remoteMessage.data["ticketId"])
            // The four extra fields are forwarded only when all four are present, so a receiver
            // never sees some of them without the rest.
            if (remoteMessage.data.containsKey("amount") &&
                remoteMessage.data.containsKey("companyName") &&
                remoteMessage.data.containsKey("discount") &&
                remoteMessage.data.containsKey("currency")
            ) {
                intent.putExtra("amount", remoteMessage.data["amount"])
                intent.putExtra("companyName", remoteMessage.data["companyName"])
                intent.putExtra("discount", remoteMessage.data["discount"])
                intent.putExtra("currency", remoteMessage.data["currency"])
            }

            Logger.t("FCMMessageHandler").v(
                "Notification data: ${(remoteMessage.notification?.title) + (remoteMessage.notification?.body) + (remoteMessage.data) }"
            )
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            // A ticket notification is posted only while TicketActivity.FCMTicketNotificationFlag
            // is set and the status is not "waiting", "no-show" or "done". It is also skipped when
            // the app is in the foreground with CallingActivity active.
            if (TicketActivity.FCMTicketNotificationFlag && remoteMessage.data["statusCode"] != "waiting" && remoteMessage.data["statusCode"] != "no-show" && remoteMessage.data["statusCode"] != "done" && !(ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && OtherUtilises.isActivityActive("CallingActivity", baseContext)) &&
                remoteMessage.data["statusCode"] != null && remoteMessage.data["ticketId"] != null && remoteMessage.data["statusCode"] != "no-show"
            ) {
                val ticketIntent: Intent =
                    Intent(this@FCMMessageHandler, TicketActivity::class.java)
                ticketIntent.putExtra("ticketID", remoteMessage.data["ticketId"])
                ticketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all
                // tickets, replacing its extras so the tap opens the latest ticket id.
                val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.getActivity(
                        this@FCMMessageHandler, 0, ticketIntent,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                } else {
                    PendingIntent.getActivity(
                        this@FCMMessageHandler, 0, ticketIntent,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }
                val soundUri = Uri.parse("android.resource://$packageName/${R.raw.notification}")
                val mBuilder =
                    NotificationCompat.Builder(
                        this,
                        "Skiplino"
                    )
                mBuilder.setSmallIcon(R.drawable.ic_logo_white)
                mBuilder.setContentTitle(getString(R.string.app_name))
                mBuilder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION)
                // Title and body come from the message's notification part and are null when the
                // message has none.
                mBuilder.setContentText(remoteMessage.notification?.title)
                val inboxStyle: NotificationCompat.BigTextStyle = NotificationCompat.BigTextStyle()
                inboxStyle.setBigContentTitle(remoteMessage.notification?.title)
                inboxStyle.bigText(remoteMessage.notification?.body)
                inboxStyle.setSummaryText("")
                mBuilder.setStyle(inboxStyle)
                mBuilder.setDefaults(Notification.DEFAULT_VIBRATE)
                mBuilder.priority = NotificationCompat.PRIORITY_MAX
                mBuilder.setAutoCancel(true)
                mBuilder.color = ContextCompat.getColor(this, R.color.redAccent)
                mBuilder.setContentIntent(pendingIntent)
                val mNotifyMgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                // The fixed id 0 means each new ticket notification replaces the previous one
                // instead of stacking.
                mNotifyMgr.notify(0, mBuilder.build())
            }

        }

    }

    /**
     * Registers the device with the server whenever the messaging library issues a new token. The
     * call is asynchronous, and its result decides whether the token is saved locally.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val platformVersion = DeviceUtils.getDeviceInfo(
            this,
            13
        )
        val platform = DeviceUtils.getDeviceInfo(
            this,
            DeviceUtils.DEVICE_SYSTEM_NAME
        )
        val name = DeviceUtils.getDeviceInfo(
            this,
            11
        )
        val appId = getString(R.string.app_name)
        // App version and build are sent as fixed strings, not read from the package.
        val appVersion = "3.3.6"
        val appBuild = "30030006"
        // The body holds only optional fields: the new token on rotation, and the customer's
        // contact and id when signed in.
        val body: HashMap<String, String> = HashMap()

        // Device details are keyed by bracketed names, for example "deviceInfo[model]".
        val deviceInfo: HashMap<String, String> = HashMap()
        deviceInfo["deviceInfo[model]"] = DeviceUtils.getDeviceInfo(
            this,
            DeviceUtils.DEVICE_HARDWARE_MODEL
        )
        deviceInfo["deviceInfo[manufacture]"] = DeviceUtils.getDeviceInfo(
            this,
            DeviceUtils.DEVICE_MANUFACTURE
        )
        deviceInfo["deviceInfo[systemName]"] = DeviceUtils.getDeviceInfo(
            this,
            DeviceUtils.DEVICE_SYSTEM_NAME
        )
        deviceInfo["deviceInfo[systemVersion]"] = DeviceUtils.getDeviceInfo(
            this,
            DeviceUtils.DEVICE_VERSION
        )
        deviceInfo["deviceInfo[screenResolution]"] = DeviceUtils.getDeviceInfo(
            this,
            DeviceUtils.DEVICE_RESOLUTION
        )


        // The device id is the platform ANDROID_ID. If reading it throws, a random UUID is used,
        // and if even that fails, the literal fallback text is sent.
        val device_Id: String = runCatching<String> {
            Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        }.recoverCatching {
            runCatching { UUID.randomUUID().toString() }
                .getOrElse { "UUID Not Found" }
        }.getOrThrow()
        deviceInfo["deviceInfo[deviceId]"] = device_Id
        // On rotation, the device is identified by the stored token. For example, with "A" stored
        // and "B" received, deviceToken is "A" and newDeviceToken is "B". On first registration
        // nothing is stored, so "B" is sent as deviceToken with no newDeviceToken.
        var deviceToken: String? = token
        if (AppConfiguration.instance.fcmToken != null && token != AppConfiguration.instance.fcmToken) {
            // The device stays registered under the stored token; the fresh one is sent alongside it
            body["newDeviceToken"] = token
            deviceToken = AppConfiguration.instance.fcmToken
        }
        // Customer fields are added only when a customer exists with a mobile number or auth
        // email, a token and an id.
        if ((Customer.instance != null
                    && (Customer.instance!!.mobile != null || Customer.instance!!.authEmail != null)) && (Customer.instance != null
                    && (!Customer.instance!!.mobile.isNullOrEmpty() || Customer.instance!!.authEmail != null)) && (Customer.instance != null && Customer.instance!!.token != null && Customer.instance!!.id != null)
        ) {
            // The mobile number is preferred, and the email is sent only when mobile is null.
            if (Customer.instance!!.mobile != null) {
                body["mobile"] = Customer.instance!!.mobile!!
            } else {
                body["email"] = Customer.instance!!.authEmail!!
            }
            body["customerId"] = Customer.instance!!.id!!
        }
        val call =
            ApiService.getInstance().deviceInstallation(
                platform,
                platformVersion,
                name,
                "co.lorlevan.skiplino",
                appId,
                appVersion,
                appBuild,
                deviceToken,
                deviceInfo,
                body
            )
        call.enqueue(object : Callback<RestResponse<JSONObject>?> {
            override fun onResponse(
                call: Call<RestResponse<JSONObject>?>,
                response: Response<RestResponse<JSONObject>?>,
            ) {
                // The token counts as saved only when the HTTP call succeeds, the body is present
                // and its statusCode is 200. It is then stored and persisted, so the next rotation
                // compares against it.
                if (response.isSuccessful && response.body() != null && response.body()!!.statusCode == 200) {
                    AppConfiguration.instance.fcmToken = token
                    AppConfiguration.store(this@FCMMessageHandler)
                    Logger.t("FCMMessageHandler").i("Token saved successfully.")
                } else {
                    Analytics.createDataMap()
                    Analytics.sendEvent(
                        applicationContext, "invalidate_token",
                        ""
                    )
                    OtherUtilises.nonCrashException(
                        baseContext,
                        Exception("some thing goes wrong with saving the token."),
                        "some thing goes wrong with saving the token.",
                        call.request().toString()
                    )
                    Logger.t("FCMMessageHandler").w(
                        "some thing goes wrong while saving the token."
                    )
                }
            }

            // Network or parsing failures report the same non-crash exception but send no
            // analytics event. The stored token is again left unchanged.
            override fun onFailure(call: Call<RestResponse<JSONObject>?>, t: Throwable) {
                OtherUtilises.nonCrashException(
                    baseContext,
                    Exception("some thing goes wrong with saving the token."),
                    "some thing goes wrong with saving the token.",
                    call.request().toString()
                )
                Logger.t("FCMMessageHandler")
                    .w("some thing goes wrong with saving the token.")
            }
        })

    }
}
