/*
 * Exercises two of the ticket screen's tabs, reached the same way each time: open books a ticket
 * for a service, opens TicketActivity on it and selects a tab by index. One test checks the map
 * intent built for directions. The other cancels the ticket through the confirmation dialog and
 * checks the backend status and the screen closing.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity

import android.content.Intent
import android.view.View
import android.widget.Button
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.R
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The ticket screen's tabs, reached from a ticket as a card or a notification opens it. */
@RunWith(RobolectricTestRunner::class)
class TicketTabsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Returns the opened screen and the ticket's id. getTabAt is zero-based and returns null past
     * the last tab, so the !! throws for an index that has no tab.
     */
    private fun open(serviceId: String, tab: Int): Pair<TicketActivity, String> {
        val id = TicketsBackend.book(serviceId, signIn = true).get("_id").asString
        TicketsBackend.startApp()
        val screen = Robolectric.buildActivity(TicketActivity::class.java, Intent(app, TicketActivity::class.java).putExtra("ticketID", id)).setup().get()
        AppTestSupport.waitUntil { screen.onCreateFlag }
        screen.findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
        // The extra second lets the selected tab's content lay out before it is clicked.
        AppTestSupport.settle(1)
        return screen to id
    }

    /**
     * The wait needs the dialog both showing and holding btn_ok, so the click is never made on an
     * older or half-built dialog.
     */
    private fun confirm() {
        AppTestSupport.waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.btn_ok) != null } == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
    }

    /** Directions open Google Maps at the branch with the ticket's way of travel. */
    @Test
    fun directionsOpenMapsAtTheBranch() {
        // Index 2 is the third tab, which holds the map button.
        val (screen, _) = open("sv-gpb-seef-cash", 2)
        screen.findViewById<View>(R.id.map).performClick()
        val maps = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, maps.action)
        // The destination is the branch's latitude and longitude, and this booking's travel mode
        // comes through as the literal N/A.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=26.2326,50.5381&travelmode=N/A", maps.data.toString())
    }

    /** Cancelling after the confirmation cancels the ticket at the branch and closes the screen. */
    @Test
    fun cancelTheTicket() {
        // Index 3 is the fourth tab, which holds the cancel button.
        val (screen, id) = open("sv-gpb-seef-cash", 3)
        screen.findViewById<Button>(R.id.btn_cancel).performClick()
        confirm()
        // The backend status is awaited first; the screen closing afterwards is checked on its
        // own.
        AppTestSupport.waitUntil { TicketsBackend.stored(id).get("statusCode").asString == "cancelled" }
        AppTestSupport.waitUntil { screen.isFinishing }
    }
}
