/*
 * Checks the ticket screen's check-in against the phone's distance from the branch, with the
 * phone's location set through PlayServicesPhone. One test drives the whole path: the geofence
 * proximity alert, its notification, the screen opened from it, then the check-in and its
 * confirmation. The other test places the phone out of range and expects a refusal with nothing
 * stored. checkInOn is shared by both tests and must follow the screen's creation.
 */
package co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import com.google.android.gms.location.GeofenceProximityReceiver
import android.view.View
import android.widget.TextView
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.PlayServicesPhone
import co.lorlevan.skiplino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config

// Seef Mall Branch (Gulf Pearl Bank, which allows check-in from the app) is at 26.2326, 50.5381
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesPhone::class], instrumentedPackages = ["com.google.android.gms.common"])
class CheckInTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The dialog already showing is remembered first, so the wait ends only on a new dialog opened
     * by the tap and not on one left from earlier steps.
     */
    private fun checkInOn(screen: TicketActivity) {
        AppTestSupport.waitUntil { screen.findViewById<View>(R.id.btn_checkin)?.isShown == true }
        val before = ShadowDialog.getLatestDialog()
        screen.findViewById<View>(R.id.btn_checkin).performClick()
        AppTestSupport.waitUntil { ShadowDialog.getLatestDialog()?.let { it !== before && it.isShowing } == true }
    }

    /** Near the branch the geofence prompts; its notification opens the ticket, and checking in there reaches the branch. */
    @Test
    fun enteringTheBranchGeofencePromptsAndTheCustomerChecksIn() {
        val ticket = TicketsBackend.book("sv-gpb-seef-cash", signIn = true)
        // Starting the app out of range means the later move is an entry into the geofence rather
        // than already being inside it.
        PlayServicesPhone.at(26.30, 50.60) // some 9 km away
        TicketsBackend.startApp()
        // FLAG_NO_CREATE below finds only a PendingIntent the app has already registered, so the
        // app is given time to register its geofence first; otherwise the lookup returns null.
        AppTestSupport.settle(1)
        // The offsets are 0.0004° of latitude, about 44 m, and 0.0002° of longitude, about 20 m,
        // which together give roughly 50 m.
        PlayServicesPhone.at(26.2330, 50.5383) // about 50 m from the branch
        // The phone reaches the branch: its LocationManager fires the proximity alert of the ticket's geofence
        // ("ticketId-branchId", registered by the app through GeofencingClient), as the system does.
        val alert = PendingIntent.getBroadcast(app, 0, Intent("com.google.android.gms.location.PROXIMITY_ALERT",
            Uri.parse("geofence:" + ticket.get("_id").asString + "-br-gpb-seef"), app, GeofenceProximityReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)
        // KEY_PROXIMITY_ENTERING set to true marks the alert as an entry, not an exit.
        alert.send(app, 0, Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true))
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        AppTestSupport.waitUntil { nm.allNotifications.isNotEmpty() }
        // single() fails unless exactly one notification was posted. Its content intent is opened
        // as a tap on it would open it.
        val opens: Intent = shadowOf(nm.allNotifications.single().contentIntent).savedIntent
        val screen = Robolectric.buildActivity(TicketActivity::class.java, opens).setup().get()
        AppTestSupport.waitUntil { screen.onCreateFlag }
        // The screen opened from the notification must hold the ticket whose geofence fired.
        assertEquals(ticket.get("_id").asString, screen.ticket.id)

        checkInOn(screen)
        // Check-in asks for confirmation before anything is sent.
        AppTestSupport.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_ok) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        // The backend's checkedInAt is awaited first, then the screen's title, so both the request
        // and the screen's refresh are proven.
        AppTestSupport.waitUntil { TicketsBackend.stored(ticket.get("_id").asString).has("checkedInAt") }
        AppTestSupport.waitUntil { screen.findViewById<TextView>(R.id.checkInTitle)?.text == screen.getString(R.string.checkedInTitle) }
    }

    /** 150 m: farther from the branch, the app refuses and sends nothing. */
    @Test
    fun checkInIsRefusedBeyond150Metres() {
        val ticket = TicketsBackend.book("sv-gpb-seef-cash", signIn = true)
        // 26.2345 − 26.2326 = 0.0019° of latitude, about 111 km × 0.0019 ≈ 211 m, which is past
        // the 150 m limit.
        PlayServicesPhone.at(26.2345, 50.5381) // about 210 m north of the branch
        TicketsBackend.startApp()
        val screen = Robolectric.buildActivity(TicketActivity::class.java,
            Intent(app, TicketActivity::class.java).putExtra("ticketID", ticket.get("_id").asString)).setup().get()
        AppTestSupport.waitUntil { screen.onCreateFlag }
        checkInOn(screen)
        val dialog = ShadowDialog.getLatestDialog()
        // The message is matched against the string resource, so the check holds in any locale.
        assertEquals(screen.getString(R.string.to_continue_checkIn_you_must_be_in_range), dialog.findViewById<TextView>(R.id.msg).text.toString())
        // The extra second lets any request land, so a missing checkedInAt means nothing was sent
        // rather than not yet sent.
        AppTestSupport.settle(1)
        assertFalse(TicketsBackend.stored(ticket.get("_id").asString).has("checkedInAt"))
        // The check-in button stays visible after a refusal, so it can be tried again.
        assertTrue(screen.findViewById<View>(R.id.btn_checkin).isShown)
    }
}
