package co.lorlevan.skiplino.notification

import android.app.NotificationManager
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.startup.AppInitializer
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkManagerInitializer
import androidx.work.WorkQuery
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.TicketActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.R
import com.google.firebase.messaging.RemoteMessage
import java.time.Instant
import java.util.UUID
import java.util.concurrent.Executors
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

@RunWith(RobolectricTestRunner::class)
class FCMMessageHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter rather than a stored value, so each read takes the notification manager's
     * shadow afresh.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun workManagerAsTheManifestStartsIt() {
        // androidx.startup's InitializationProvider does this on a phone; Robolectric starts no providers
        AppInitializer.getInstance(app).initializeComponent(WorkManagerInitializer::class.java)
        WorkManager.getInstance(app).cancelAllWork().result.get() // the instance outlives a test in this JVM
    }

    /** A status push as Firebase delivers it: data plus, unless data only, the notification part. */
    private fun push(status: String, ticketId: String, dataOnly: Boolean = false) {
        // Each push builds and creates a new service instance and calls onMessageReceived on it
        // directly, the method Firebase calls when a message is delivered.
        val service = Robolectric.buildService(FCMMessageHandler::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("statusCode", status); putString("ticketId", ticketId)
            // The gcm.n. keys are the form in which RemoteMessage carries a notification part's
            // title and body; leaving them out with dataOnly produces a message with data only.
            if (!dataOnly) { putString("gcm.n.e", "1"); putString("gcm.n.title", "Ticket $status"); putString("gcm.n.body", "Your ticket is $status") }
        }))
    }

    private fun reminders(): List<WorkSpec> {
        // The query picks only ENQUEUED work, so a reminder that has already run or been cancelled
        // is not counted; the ids are turned into strings to look up each stored WorkSpec.
        val ids = WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get().map { it.id.toString() }
        val dao = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao()
        // The DAO is read on a separate thread, away from the test's main thread; sorting by
        // initialDelay puts the earlier reminder first, which the destructuring in the test relies
        // on.
        return Executors.newSingleThreadExecutor().submit<List<WorkSpec>> { ids.map { dao.getWorkSpec(it)!! } }.get()
            .sortedBy { it.initialDelay }
    }

    /** The branch calls the ticket; the push posts the status notification (opening the ticket) and schedules the check-out reminders. */
    @Test
    fun calledPushNotifiesAndSchedulesCheckOutReminders() {
        val ticket = TicketsBackend.book("sv-gpb-seef-cash", signIn = true)
        val id = ticket.get("_id").asString
        TicketsBackend.startApp()
        TicketsBackend.agentSets(id, "called")
        push("called", id)
        // The reminders are not necessarily enqueued by the time onMessageReceived returns, so the
        // main looper is turned until both are there, for at most the default 15 seconds.
        AppTestSupport.waitUntil { reminders().size == 2 }

        // single fails the test if the push posted no notification or more than one.
        val n = notifications.allNotifications.single()
        assertEquals("Skiplino", n.channelId)
        assertEquals("Your ticket is called", n.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString())
        // savedIntent is the Intent that Robolectric keeps inside the PendingIntent, so the tap's
        // target and extras can be checked without sending it.
        val opens = shadowOf(n.contentIntent).savedIntent
        assertEquals(TicketActivity::class.java.name, opens.component!!.className)
        assertEquals(id, opens.getStringExtra("ticketID"))

        // the slot is 10 minutes from the call: "FiveMinLeft" 5 minutes before its end, "EndTime" at its end
        val (five, end) = reminders()
        assertEquals("FiveMinLeft", five.input.getString("notifyType"))
        assertEquals("EndTime", end.input.getString("notifyType"))
        // Worked example: a slot ending 10 minutes after the call gives EndTime a delay of 600000
        // ms and FiveMinLeft 600000 − 300000 = 300000 ms; the 5000 ms tolerance absorbs the time
        // that passes between the push and the enqueueing.
        assertEquals(5 * 60_000.0, five.initialDelay.toDouble(), 5_000.0)
        assertEquals(10 * 60_000.0, end.initialDelay.toDouble(), 5_000.0)
        // The notification id handed to the worker is only checked to fall between 1 and 50.
        assertTrue(end.input.getInt("id", 0) in 1..50)
        // The ticket reaches the worker as JSON text in the work's input data, so it is parsed
        // back here to compare its id.
        assertEquals(id, TicketsBackend.gson(end.input.getString("ticket")!!).get("_id").asString)
    }

    /** A reminder that comes due, run as WorkManager runs it: the work ends with "time is up" posted for the still-called ticket. */
    @Test
    fun dueReminderIsPostedBeforeTheWorkEnds() {
        val ticket = TicketsBackend.book("sv-gpb-seef-cash", signIn = true)
        TicketsBackend.startApp()
        TicketsBackend.agentSets(ticket.get("_id").asString, "called")
        // Builds the same input keys that the scheduled reminders carry: the ticket as JSON, the
        // notify type and a notification id.
        val input = Data.Builder().putString("ticket", ticket.toString()).putString("notifyType", "EndTime").putInt("id", 7).build()
        val wm = WorkManagerImpl.getInstance(app)
        // WorkerParameters is assembled by hand from the running WorkManagerImpl's executors,
        // worker factory and updaters, so that Check_out_handler can be constructed and doWork
        // called directly on the test thread instead of waiting for a scheduled run.
        val params = WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            wm.configuration.executor, wm.workTaskExecutor, wm.configuration.workerFactory,
            WorkProgressUpdater(wm.workDatabase, wm.workTaskExecutor), WorkForegroundUpdater(wm.workDatabase, wm.processor, wm.workTaskExecutor))
        // doWork returns success and, as the next lines check, the notification is already posted
        // at that point, so the posting happens inside the work and not after it ends.
        assertEquals(ListenableWorker.Result.success(), Check_out_handler(app, params).doWork())
        val n = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.time_is_up), n.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString())
    }

    /** Only a called ticket with more than five minutes of its slot left gets the five-minute warning. */
    @Test
    fun calledLateWithLessThanFiveMinutesLeftSchedulesOnlyTheEndReminder() {
        val ticket = TicketsBackend.book("sv-gpb-seef-cash", signIn = true)
        val id = ticket.get("_id").asString
        TicketsBackend.startApp()
        TicketsBackend.agentSets(id, "called")
        // booked for 8 minutes ago: 2 minutes of the 10-minute slot remain
        TicketsBackend.stored(id).addProperty("time", TicketsBackend.iso(Instant.now().minusSeconds(8 * 60)))
        push("called", id)
        AppTestSupport.waitUntil { reminders().isNotEmpty() }
        // Once the first reminder appears, the looper turns for one more second, so that a second
        // reminder, if one were scheduled, would also show up before single checks that there is
        // exactly one.
        AppTestSupport.settle(1)
        val only = reminders().single()
        assertEquals("EndTime", only.input.getString("notifyType"))
        // 10 − 8 = 2 minutes, so the EndTime delay is about 120000 ms.
        assertEquals(2 * 60_000.0, only.initialDelay.toDouble(), 5_000.0)
    }

    /** Waiting, no-show and done post nothing; other statuses notify; none while the ticket screen is open, which refreshes instead. */
    @Test
    fun whichStatusPushesNotify() {
        val ticket = TicketsBackend.book("sv-gpb-seef-cash", signIn = true)
        val id = ticket.get("_id").asString
        TicketsBackend.startApp()
        // All three statuses are pushed with the notification part included, so a count of zero
        // shows that the app itself posts nothing for them.
        for (status in listOf("waiting", "no-show", "done")) push(status, id)
        AppTestSupport.settle(1)
        assertEquals(0, notifications.allNotifications.size)
        push("recalled", id)
        assertEquals(1, notifications.allNotifications.size)
        app.getSystemService(NotificationManager::class.java).cancelAll()
        // A data-only push of the same status still yields one notification, so the app builds it
        // from the data and does not rely on the notification part.
        push("recalled", id, dataOnly = true)
        assertEquals(1, notifications.allNotifications.size)
        app.getSystemService(NotificationManager::class.java).cancelAll()

        // Opening the ticket screen with the ticket's id puts it in front before the next push
        // arrives.
        val screen = Robolectric.buildActivity(TicketActivity::class.java,
            android.content.Intent(app, TicketActivity::class.java).putExtra("ticketID", id)).setup().get()
        AppTestSupport.waitUntil { screen.onCreateFlag }
        TicketsBackend.agentSets(id, "cancelled")
        push("cancelled", id)
        // The cancelled layout becoming shown proves that the screen refreshed from the push; only
        // after that is the notification count checked.
        AppTestSupport.waitUntil { screen.findViewById<android.view.View>(co.lorlevan.skiplino.R.id.cancel_Layout).isShown }
        assertEquals(0, notifications.allNotifications.size)
    }
}
