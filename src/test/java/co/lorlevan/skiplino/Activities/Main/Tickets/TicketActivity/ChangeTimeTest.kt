/*
 * Checks that moving an appointment ticket to another free time on the ticket screen rewrites the
 * ticket's time in the backend and reopens the screen with the new time. The test books a ticket
 * through TicketsBackend and opens TicketActivity on its id. It picks the picker's second entry
 * and confirms the dialog, then reads both the stored ticket and the next started activity.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity

import android.content.Intent
import android.view.View
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.R
import com.shawnlin.numberpicker.NumberPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChangeTimeTest {
    /** An appointment ticket's time tab lists the day's free times; picking another one moves the ticket there. */
    @Test
    fun anAppointmentMovesToAnotherFreeTime() {
        val app = RuntimeEnvironment.getApplication()
        val booked = TicketsBackend.book("sv-gpb-seef-advisor", signIn = true)
        val id = booked.get("_id").asString
        TicketsBackend.startApp()
        // The ticket reaches the screen only by its id under the "ticketID" extra. setup() runs
        // the activity through create, start and resume before anything is checked.
        val screen = Robolectric.buildActivity(TicketActivity::class.java, Intent(app, TicketActivity::class.java).putExtra("ticketID", id)).setup().get()
        // btn_set shows only once the screen is ready, so waiting for it keeps the picker from
        // being read before its times are filled.
        AppTestSupport.waitUntil { screen.findViewById<View>(R.id.btn_set)?.isShown == true }
        val picker = screen.findViewById<NumberPicker>(R.id.time_picker)
        // Value 2 must lie inside the picker's range, so at least two entries are needed.
        assertTrue(picker.maxValue >= 2)
        picker.value = 2 // the ticket's own time is listed first, the next free time second
        screen.findViewById<View>(R.id.btn_set).performClick()
        AppTestSupport.waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.btn_ok) != null } == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        // The screen closes itself after the move; only then are the stored fields checked.
        AppTestSupport.waitUntil { screen.isFinishing }
        val stored = TicketsBackend.stored(id)
        assertNotEquals(booked.get("time").asString, stored.get("time").asString)
        // A fresh booking moved once must count exactly one time change.
        assertEquals(1, stored.get("timeChanges").asInt)
        val reopened = shadowOf(screen).nextStartedActivity
        // The reopened screen is flagged as an update, and its serialised ticket must carry the
        // new stored time.
        assertTrue(reopened.getBooleanExtra("Update_time", false))
        assertTrue(reopened.getStringExtra("Ticket")!!.contains(stored.get("time").asString))
    }
}
