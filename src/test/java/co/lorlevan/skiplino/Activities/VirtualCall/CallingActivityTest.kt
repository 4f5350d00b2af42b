/*
 * Exercises the video call screen through the app's real path to it. setUp signs in, books a video
 * ticket, launches the app up to MainActivity and grants camera and microphone. answer() then
 * pushes a ringing call to FCMMessageHandler, starts the LiveCallService that the push asked for,
 * fires its notification's first action and builds the CallingActivity that this started. The
 * tests share the static CallingActivity.VideoCallApiInstance, which holds the room, tracks and
 * timer after the screen closes. They check it to confirm joining, hanging up, leaving and
 * returning to the call.
 */
package co.lorlevan.skiplino.Activities.VirtualCall

import android.Manifest
import android.app.Activity
import android.app.Application
import android.media.AudioManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import co.lorlevan.skiplino.Activities.Chat.ChatActivity
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.TicketActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.notification.FCMMessageHandler
import co.lorlevan.skiplino.notification.LiveCallService
import com.google.firebase.messaging.RemoteMessage
import com.twilio.video.CameraCapturer
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub

/** The video call screen, reached by answering a call push while the app is open on a booked video ticket. */
@RunWith(RobolectricTestRunner::class)
class CallingActivityTest {
    /**
     * The application of the current test, used to read started services and activities and to
     * grant permissions.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var main: Activity
    private lateinit var ticketId: String

    @Before
    fun setUp() {
        // VideoCallApiInstance is static and outlives a test, so it is cleared first. Each test
        // then sees only the instance its own call created.
        CallingActivity.VideoCallApiInstance = null
        AppTestSupport.pointAppAtBackend()
        TicketsBackend.signIn()
        // A video ticket is needed for the call push. Its _id names the room and links the chat
        // and payment screens.
        ticketId = TicketsBackend.book("sv-nakhla-city-video").get("_id").asString
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (screen !is MainActivity) screen = AppTestSupport.follow(screen)!!
        main = screen
        // Granting the permissions up front lets the call screen open its camera and microphone
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    /** Firebase hands the call push over, the ringing service runs, the user taps Answer: the call screen opens. */
    private fun answer(token: String = "tok-1"): ActivityController<CallingActivity> {
        // The room name is "room-" plus the ticket id. The token defaults to "tok-1", while
        // connectFailureClosesTheCall passes an empty one.
        val call = JSONObject().put("status", "ringing").put("token", token).put("room", "room-$ticketId")
            .put("companyName", "Nakhla Telecom").put("companyLogo", "https://logo.invalid/n.png")
        push(Bundle().apply { putString("call", call.toString()); putString("ticketId", ticketId) })
        // The push started LiveCallService. Its recorded intent is used to build the service,
        // which is then driven through startCommand with flags 0 and start id 1.
        val service = Robolectric.buildService(LiveCallService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // Sends the PendingIntent of the first action on the service's foreground notification.
        // The call screen's start is then recorded on the application shadow.
        shadowOf(service.get()).lastForegroundNotification.actions[0].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        // The activity is built from the intent the notification action started, so it receives
        // the call data that the push carried.
        val controller = Robolectric.buildActivity(CallingActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // Advances the clock one second so the screen can begin joining the room before the
        // controller is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return controller
    }

    /**
     * Wraps the bundle in a RemoteMessage and hands it straight to onMessageReceived, as Firebase
     * delivery would.
     */
    private fun push(data: Bundle) = Robolectric.buildService(FCMMessageHandler::class.java).create().get().onMessageReceived(RemoteMessage(data))

    /**
     * Connected means the loading view is gone and the sponsor text is visible. Both change only
     * after the room is joined.
     */
    private fun connected(call: CallingActivity) =
        AppTestSupport.waitUntil { call.loadingView.visibility == View.GONE && call.findViewById<TextView>(R.id.tx_sponsor).isShown }

    /** Job: connect with camera and microphone, the branch shows, controls change the tracks and audio, chat opens, end call hangs up. */
    @Test
    fun answeredCallConnectsAndControlsWork() {
        // Starts a chat on the ticket in BackendStub before the call, which the later assertion on
        // a visible chat_fab relies on.
        BackendStub.startChat(ticketId, false)
        val call = answer().get()
        connected(call)
        val api = CallingActivity.VideoCallApiInstance!!
        assertEquals("Nakhla Telecom", call.tx_CompanyName.text.toString())
        assertEquals("Talk to an agent by video call.", call.findViewById<TextView>(R.id.tx_sponsor).text.toString())
        // Both local tracks start enabled once connected.
        assertTrue(api.localAudioTrack!!.isEnabled && api.localVideoTrack!!.isEnabled)

        call.muteActionFab.performClick()
        assertFalse(api.localAudioTrack!!.isEnabled)
        val before = call.cameraCapturerCompat.cameraSource
        call.switchCameraActionFab.performClick()
        // The camera source must differ after the switch, whichever camera was in use first.
        assertNotEquals(before, call.cameraCapturerCompat.cameraSource)
        call.localVideoActionFab.performClick()
        assertFalse(api.localVideoTrack!!.isEnabled)
        val audio = app.getSystemService(AudioManager::class.java)
        // The speaker is on at the start of a call, so one tap on turnSpeakerOnMenuItem turns it
        // off.
        assertTrue(audio.isSpeakerphoneOn)
        call.turnSpeakerOnMenuItem.performClick()
        assertFalse(audio.isSpeakerphoneOn)

        assertTrue(call.chat_fab.isShown)
        call.chat_fab.performClick()
        val chat = shadowOf(call).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The chat screen opens on the same ticket through the "ticketID" extra.
        assertEquals(ticketId, chat.getStringExtra("ticketID"))

        call.connectActionFab.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(AppTestSupport.visibleTexts(call).contains("Are you sure you want to end this call?"))
        // Ending is confirmed in a dialog; only btn_ok hangs up.
        dialog.findViewById<Button>(R.id.btn_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Hanging up clears the room from the shared instance, which lets the next assertions tell
        // a closed call from one that is still open.
        assertNull(api.room)
        assertTrue(call.isFinishing)
    }

    /** A room that can't be joined: the user is told and the call screen closes. */
    @Test
    fun connectFailureClosesTheCall() {
        // An empty token cannot join the room, so the screen reports a failure and closes.
        val call = answer(token = "").get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Could not connect the video call.", ShadowToast.getTextOfLatestToast())
        assertTrue(call.isFinishing)
        // After the failure, the instance still exists but holds no room.
        assertNull(CallingActivity.VideoCallApiInstance!!.room)
    }

    /** The branch leaving ends the call: the room is left, the timer stops and the screen closes. */
    @Test
    fun branchLeavingEndsTheCall() {
        val call = answer().get()
        connected(call)
        val api = CallingActivity.VideoCallApiInstance!!
        val room = api.room!!
        assertTrue(api.Timer.value != null)
        // Calls the room listener directly with the first remote participant, the way the branch's
        // departure would arrive.
        api.VideoCallApiRoomListener().onParticipantDisconnected(room, room.remoteParticipants[0])
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(api.room)
        // Leaving clears the Timer value as well as the room.
        assertNull(api.Timer.value)
        assertTrue(call.isFinishing)
    }

    /** Leaving the call screen keeps the call: the toolbar's return bar shows the timer and brings back the same call. */
    @Test
    fun returnBarBringsBackTheCall() {
        val controller = answer()
        connected(controller.get())
        val room = CallingActivity.VideoCallApiInstance!!.room
        // Back leaves the screen without hanging up. The controller then destroys the activity
        // while the call stays in VideoCallApiInstance.
        controller.get().onBackPressed()
        controller.pause().stop().destroy()
        // Resumes the main screen by hand, so it checks the running call and shows its return bar.
        // The two seconds let the timer text update.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val bar = main.findViewById<View>(R.id.call_return)
        assertTrue(bar.isShown)
        // The timer shows two-digit minutes and seconds, such as "00:02".
        assertTrue(main.findViewById<TextView>(R.id.timer).text.matches(Regex("\\d\\d:\\d\\d")))
        bar.performClick()
        val back = Robolectric.buildActivity(CallingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The rebuilt screen uses the same room object, so returning did not reconnect.
        assertSame(room, CallingActivity.VideoCallApiInstance!!.room)
        assertEquals(View.GONE, back.loadingView.visibility)
        assertEquals("Nakhla Telecom", back.tx_CompanyName.text.toString())
    }

    /** A payment request pushed during the call asks to pay; "End call and pay" ends the call and opens the ticket. */
    @Test
    fun paymentRequestEndsTheCallAndOpensTheTicket() {
        val call = answer().get()
        connected(call)
        push(Bundle().apply {
            // The gcm.n keys give the RemoteMessage a notification title and body alongside the
            // payment data fields.
            putString("gcm.n.e", "1"); putString("gcm.n.title", "Payment request"); putString("gcm.n.body", "Please pay")
            putString("statusCode", "waiting"); putString("ticketId", ticketId); putString("amount", "5")
            putString("companyName", "Nakhla Telecom"); putString("discount", "0"); putString("currency", "BHD")
        })
        shadowOf(Looper.getMainLooper()).idle()
        val texts = AppTestSupport.visibleTexts(call)
        // texts.toString() is the failure message, so a miss prints what the screen showed.
        assertTrue(texts.toString(), texts.any { it.startsWith("Nakhla Telecom requested a payment of") && it.contains("5") })
        // btn_ok is the "End call and pay" choice; it must both hang up and open the ticket.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(call).nextStartedActivity
        assertEquals(TicketActivity::class.java.name, next.component!!.className)
        assertEquals(ticketId, next.getStringExtra("ticketID"))
        assertTrue(call.isFinishing)
        // Choosing to pay leaves the call, so the shared instance no longer holds a room.
        assertNull(CallingActivity.VideoCallApiInstance!!.room)
    }
}
