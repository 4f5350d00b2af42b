/*
 * Follows a video-call push through FCMMessageHandler to LiveCallService and the screens it opens.
 * push puts a call JSON into a Bundle and delivers it to a fresh handler. startedService takes the
 * service start that the handler requested from the application shadow and runs create and
 * startCommand on it, and ring combines the two, returning the service controller with its
 * foreground notification. Tests then send the notification's action PendingIntents, turn the main
 * looper, and read the next started activity or service, feeding a STOP_ACTION intent back to the
 * same controller to see the service leave the foreground.
 */
package co.lorlevan.skiplino.notification

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import co.lorlevan.skiplino.Activities.Chat.ChatActivity
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.Activities.VirtualCall.CallingActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.Activities.VirtualCall.FullScreenNotification
import co.lorlevan.skiplino.R
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The call push, the ringing foreground notification with its full-screen screen, answer, reject and "ended". */
@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // CallingActivity's static instance outlives a test in this JVM, so each test starts with
        // it cleared.
        CallingActivity.VideoCallApiInstance = null
    }

    /** A push as Firebase hands it to the app's messaging service. */
    private fun push(status: String) {
        // The room and token come back as extras on the call screen's intent, and the company name
        // as the notification text and on the full-screen screen.
        val call = JSONObject().put("status", status).put("token", "tok-1").put("room", "room-t1")
            .put("companyName", "Nakhla Telecom").put("companyLogo", "https://logo.invalid/n.png")
        val data = Bundle().apply { putString("call", call.toString()); putString("ticketId", "t1") }
        // The message carries a call entry and no notification part, so anything that rings is
        // posted by the app itself.
        Robolectric.buildService(FCMMessageHandler::class.java).create().get().onMessageReceived(RemoteMessage(data))
    }

    /** The service the push asked the system to start, run as the system runs it. */
    private fun startedService(): ServiceController<LiveCallService> {
        // nextStartedService removes the oldest recorded service start, so each call consumes one;
        // the assertion fails if the handler started some other service.
        val intent = shadowOf(app).nextStartedService
        assertEquals(LiveCallService::class.java.name, intent.component!!.className)
        // startCommand receives flags 0 and start id 1; the later STOP_ACTION starts on the same
        // controller use start id 2.
        return Robolectric.buildService(LiveCallService::class.java, intent).create().startCommand(0, 1)
    }

    private fun ring(): Pair<ServiceController<LiveCallService>, Notification> {
        push("ringing")
        val service = startedService()
        return service to shadowOf(service.get()).lastForegroundNotification
    }

    /** Job: the push rings in the foreground on the call channel, shows the full-screen screen, and Answer opens the call. */
    @Test
    fun ringingPushRingsAndAnswerOpensTheCall() {
        val (service, notification) = ring()
        // Checks that the service entered the foreground under id 120, and that the call channel
        // is both used by the notification and registered with the system.
        assertEquals(120, shadowOf(service.get()).lastForegroundNotificationId)
        assertEquals("Skiplino_Virtual_call", notification.channelId)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(nm.getNotificationChannel("Skiplino_Virtual_call"))
        assertEquals("Incoming video call", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Nakhla Telecom", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // The Intent saved in the full-screen PendingIntent is started by hand, as the system
        // would show it.
        val fullScreen = shadowOf(notification.fullScreenIntent).savedIntent
        val screen = Robolectric.buildActivity(FullScreenNotification::class.java, fullScreen).setup().get()
        assertEquals("Nakhla Telecom", screen.findViewById<TextView>(R.id.CompanyName).text.toString())

        assertEquals(listOf("Answer", "Reject"), notification.actions.map { it.title.toString() })
        // Sending the Answer action's PendingIntent runs whatever it targets; idling the looper
        // afterwards lets its effects arrive before the checks.
        notification.actions[0].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val call = shadowOf(app).nextStartedActivity
        assertEquals(CallingActivity::class.java.name, call.component!!.className)
        assertEquals("room-t1", call.getStringExtra("roomID"))
        assertEquals("tok-1", call.getStringExtra("accessToken"))
        assertEquals("t1", call.getStringExtra("ticketId"))
        // Answering also stops the ringing: after the call screen, the next recorded service start
        // is a STOP_ACTION.
        assertEquals("STOP_ACTION", shadowOf(app).nextStartedService.action)
    }

    /** A start without the call's details (room, token, company) rings nothing. */
    @Test
    fun startWithoutTheCallRingsNothing() {
        // The intent carries no call extras; a null lastForegroundNotification shows the service
        // never called startForeground.
        val service = Robolectric.buildService(LiveCallService::class.java, Intent(app, LiveCallService::class.java)).create().startCommand(0, 1)
        assertNull(shadowOf(service.get()).lastForegroundNotification)
    }

    /** Reject from the notification stops the ringing and closes the full-screen screen. */
    @Test
    fun rejectStopsTheRinging() {
        val (service, notification) = ring()
        val screen = Robolectric.buildActivity(FullScreenNotification::class.java, shadowOf(notification.fullScreenIntent).savedIntent).setup().get()
        notification.actions[1].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        // Reject opens no activity, so nothing has been recorded as started.
        assertNull(shadowOf(app).nextStartedActivity)
        val stop = shadowOf(app).nextStartedService
        assertEquals("STOP_ACTION", stop.action)
        // The STOP_ACTION intent is fed to the same controller as a second start of the service
        // that is already running.
        service.withIntent(stop).startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service.get()).isForegroundStopped)
        // The full-screen screen, opened before the reject, is finishing once the stop has run.
        assertTrue(screen.isFinishing)
    }

    /** "ended" starts no ringing but stops a ringing call and tells open screens; "ringing" alone leaves the call ringing. */
    @Test
    fun endedPushStopsARingingCall() {
        val (service, _) = ring()
        // Before the ended push, the service is still in the foreground.
        assertTrue(!shadowOf(service.get()).isForegroundStopped)
        var told = false
        // LocalBroadcastManager delivers within the process; the flag records whether an
        // end-call-event broadcast reached this receiver.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).registerReceiver(
            object : android.content.BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) { told = true }
            }, android.content.IntentFilter("end-call-event"))
        push("ended")
        val stop = shadowOf(app).nextStartedService
        assertEquals("STOP_ACTION", stop.action)
        // The ended push requests only the stop: a second nextStartedService is null, so no new
        // ringing start was asked for.
        assertNull(shadowOf(app).nextStartedService)
        service.withIntent(stop).startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service.get()).isForegroundStopped)
        assertTrue(told)
    }

    /** A call rung and rejected while the chat with the branch is open; its "ended" push leaves the chat up, with no return bar. */
    @Test
    fun endedPushForAnUnansweredCallLeavesTheChatUp() {
        AppTestSupport.pointAppAtBackend()
        TicketsBackend.signIn()
        val ticketId = TicketsBackend.book("sv-nakhla-city-video").get("_id").asString
        var screen: android.app.Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // follow returns null when it times out, so the !! fails the test if the chain of screens
        // stops before MainActivity.
        while (screen !is MainActivity) screen = AppTestSupport.follow(screen)!!
        val chatData = JSONObject().put("status", "start").put("token", "chat-tok").put("channel", "ch-1")
            .put("companyName", "Nakhla Telecom").put("companyLogo", "https://logo.invalid/n.png").put("isSecureChat", false)
            .put("virgil", JSONObject().put("customer", JSONObject().put("identity", "me").put("token", "v-tok")).put("user", JSONObject().put("identity", "agent")))
        // A chat push carrying the booked ticket's id posts a notification; the last posted
        // notification is taken as that one, and its content intent opens ChatActivity.
        Robolectric.buildService(FCMMessageHandler::class.java).create().get()
            .onMessageReceived(RemoteMessage(Bundle().apply { putString("chat", chatData.toString()); putString("ticketId", ticketId) }))
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(shadowOf(nm).allNotifications.last().contentIntent).savedIntent).setup().get()
        // The call rings while the chat is open and is rejected before the ended push arrives.
        val (_, notification) = ring()
        notification.actions[1].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        push("ended")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!chat.isFinishing)
        // The call_return view stays GONE, since no call was answered that could be returned to.
        assertEquals(android.view.View.GONE, chat.findViewById<android.view.View>(R.id.call_return).visibility)
    }
}
