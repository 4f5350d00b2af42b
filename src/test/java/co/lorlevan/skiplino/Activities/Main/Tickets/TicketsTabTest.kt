/*
 * Checks the tickets tab on the main screen for a customer holding two waiting tickets. It checks
 * the list, the numeric badge on the tab and a countdown that keeps changing as time passes. The
 * main looper's clock is advanced by hand, so the countdown is seen to change without waiting in
 * real time.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets

import android.os.Looper
import android.widget.TextView
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import androidx.recyclerview.widget.RecyclerView
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TicketsTabTest {
    /** The signed-in customer's waiting tickets on the tickets tab, with a running countdown and the tab badge. */
    @Test
    fun activeTicketsShowOnTheTicketsTabWithALiveCountdown() {
        val a = TicketsBackend.book("sv-gpb-seef-cash", signIn = true)
        // No new sign-in here: the token kept from the first booking makes both tickets the same
        // customer's.
        val b = TicketsBackend.book("sv-nakhla-city-lines")
        val main = TicketsBackend.startApp()
        main.findViewById<android.view.View>(R.id.tickets).performClick()
        // The adapter's item count is used rather than childCount, since RecyclerView lays out
        // only the rows that fit on screen.
        AppTestSupport.waitUntil { main.findViewById<RecyclerView>(R.id.TicketRecyclerView)?.let { it.isShown && it.adapter?.itemCount == 2 } == true }
        AppTestSupport.settle(1)
        val texts = AppTestSupport.visibleTexts(main)
        // Either ticket number is enough, since the test does not fix which ticket is listed
        // first.
        assertTrue(texts.toString(), texts.contains(a.get("ticketNumber").asString) || texts.contains(b.get("ticketNumber").asString))
        // The badge counts both active tickets.
        assertEquals("2", main.findViewById<TextView>(R.id.notificationsBadgeTextView).text.toString())
        val timeLeft = main.findViewById<RecyclerView>(R.id.TicketRecyclerView).getChildAt(0).findViewById<TextView>(R.id.timeLeft)
        val before = timeLeft.text.toString()
        // The pattern accepts text such as "12 min" or "1:05:03 left": digits, then up to two
        // ":NN" parts, then a space.
        assertTrue(before, before.matches(Regex("\\d+(:\\d\\d){0,2} .*"))) // DateUtils leaves out a part that is zero
        // Advancing the clock two seconds runs the countdown's pending updates, so its text must
        // differ from before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNotEquals(before, timeLeft.text.toString())
    }
}
