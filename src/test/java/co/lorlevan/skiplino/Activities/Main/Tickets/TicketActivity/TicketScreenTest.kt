/*
 * Follows one ticket from its card on the tickets tab into TicketActivity. The test then changes
 * the ticket's status on the backend's side and sends the local "ticket-event" broadcast that the
 * screen listens for. It asserts that the waiting view gives way to the calling view, showing the
 * agent and the desk.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TicketScreenTest {
    /** A ticket card opens the ticket screen; when the branch calls the ticket, the local ticket-event refreshes it to the agent and desk. */
    @Test
    fun ticketCardOpensTheTicketAndTheScreenFollowsItsStatus() {
        val ticket = TicketsBackend.book("sv-gpb-seef-cash", signIn = true)
        val main = TicketsBackend.startApp()
        main.findViewById<View>(R.id.tickets).performClick()
        AppTestSupport.waitUntil { main.findViewById<RecyclerView>(R.id.TicketRecyclerView)?.let { it.isShown && it.childCount > 0 } == true }
        // Only one ticket was booked, so the first card is that ticket's card.
        main.findViewById<RecyclerView>(R.id.TicketRecyclerView).getChildAt(0).findViewById<View>(R.id.card).performClick()
        // follow returns the activity that main started, which is the ticket screen.
        val screen = AppTestSupport.follow(main) as TicketActivity
        AppTestSupport.waitUntil { screen.onCreateFlag }
        assertTrue(AppTestSupport.visibleTexts(screen).containsAll(listOf(ticket.get("ticketNumber").asString, "Waiting")))
        assertTrue(screen.tabLayout.isShown)

        // The backend is updated before the broadcast, so a refresh triggered by the broadcast
        // finds the called status together with the agent and desk.
        TicketsBackend.agentSets(ticket.get("_id").asString, "called", agent = "Sara", desk = "04")
        // The broadcast carries only the status code and the ticket id; the agent and desk are
        // read from the backend.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(Intent("ticket-event").putExtra("statusCode", "called").putExtra("ticketId", ticket.get("_id").asString))
        AppTestSupport.waitUntil { screen.callingLayout.isShown }
        // The desk named "04" shows as "4", without its leading zero.
        assertEquals("4", screen.findViewById<TextView>(R.id.deskNo).text.toString())
        assertEquals("Sara", screen.findViewById<TextView>(R.id.AgentName).text.toString())
        // While called, the calling layout takes the place of the tabs and the ticket details.
        assertTrue(!screen.tabLayout.isShown && !screen.ticketData.isShown)
    }
}
