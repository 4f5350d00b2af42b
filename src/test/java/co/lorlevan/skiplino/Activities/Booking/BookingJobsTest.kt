/*
 * End-to-end Robolectric tests of the booking wizard. Each test signs in, opens a branch queue
 * through BookingTestSupport, steps through the cards by adapter position and then reads what
 * TicketsBackend holds. The first test books a slot and checks the time shown against the stored
 * ticket. The second takes the premium path, which can't be paid here.
 */
package co.lorlevan.skiplino.Activities.Booking

import android.widget.EditText
import android.widget.TextView
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.Dialogs.SubscriptionDialog
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class BookingJobsTest {
    /** Queue, service, date and slot, the custom field, book; the after-booking dialog shows and the backend holds the ticket. */
    @Test
    fun bookAnAppointmentFromABranchQueue() {
        // Positions 1 to 4 are the service, date and slot, custom fields and submit cards of this
        // appointment queue.
        val a = BookingTestSupport.openBooking("br-gpb-seef", "q-gpb-seef-personal", "Seef Mall Branch", "Gulf Pearl Bank")
        BookingTestSupport.choose(a, 1, "Account Opening")
        BookingTestSupport.pickFirstFreeDay(a, 2)
        val fields = BookingTestSupport.step(a, 3).recyclerView
        // Fills the required field. Its value is checked at the end under options.cpr.
        fields.findViewById<EditText>(R.id.input).setText("880101234")
        BookingTestSupport.shown(fields, R.id.btn_nextStep).performClick()
        AppTestSupport.settle(2)
        // the booked time shows in the phone's zone; on Tokyo time the office's slots (5:00-11:00 UTC) are afternoons
        val phoneZone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        val bookedFor = try {
            BookingTestSupport.step(a, 4).btn_book.performClick()
            // Polls until the post-booking dialog is open, because it appears only after the
            // booking request comes back.
            AppTestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.booked_for).text.toString()
        } finally { TimeZone.setDefault(phoneZone) }
        assertTrue(AppTestSupport.visibleTexts(a).contains("Your ticket is booked"))
        val tickets = TicketsBackend.call("GET", "customers/get-tickets-by-status?status=waiting").getAsJsonArray("data")
        // Exactly one waiting ticket shows that the booking was stored once.
        assertEquals(1, tickets.size())
        val held = TicketsBackend.stored(tickets[0].asJsonObject.get("_id").asString)
        // The expected text is rebuilt from the stored instant in the same zone and pattern, so
        // the check holds for any slot that was picked.
        val at = Instant.parse(held.get("time").asString).atZone(ZoneId.of("Asia/Tokyo"))
        assertEquals(DateTimeFormatter.ofPattern("hh:mm a, dd MMM", Locale.getDefault()).format(at), bookedFor)
        assertEquals("sv-gpb-seef-account", held.get("serviceId").asString)
        assertEquals("880101234", held.getAsJsonObject("options").get("cpr").asString)
    }

    /** A premium slot offers the subscription; the purchase call answers unpaid (no Play services here) and nothing is booked. */
    @Test
    fun premiumSlotOffersTheSubscriptionAndStaysUnpaid() {
        // The priority desk offers only the rest of today's (UTC) times, ten minutes apart: late in the day the test waits for the next day's
        val dayLeft = Duration.between(Instant.now(), LocalDate.now(ZoneOffset.UTC).plusDays(1).atStartOfDay(ZoneOffset.UTC))
        // The priority desk's times end at UTC midnight. If less than 15 minutes remain, the test
        // sleeps until 2 s past midnight. Example: at 23:50 UTC it sleeps about 10 min 2 s.
        if (dayLeft < Duration.ofMinutes(15)) Thread.sleep(dayLeft.toMillis() + 2000)
        val a = BookingTestSupport.openBooking("br-gpb-deira", "q-gpb-deira-priority", "Deira Branch", "Gulf Pearl Bank")
        // Gives the signed-in customer a name and email before the premium flow begins.
        Customer.instance!!.name = "Sara Ali"
        Customer.instance!!.email = "sara@example.com"
        BookingTestSupport.choose(a, 1, "Priority Teller")
        // An empty text takes the first row, so this picks the first date and then the first slot.
        BookingTestSupport.choose(a, 2, "")
        BookingTestSupport.choose(a, 3, "")
        val submit = BookingTestSupport.step(a, 4)
        assertTrue(submit.btn_book_premium.isShown)
        submit.btn_book_premium.performClick()
        AppTestSupport.settle(1)
        SubscriptionDialog.dialog.findViewById<android.view.View>(R.id.btn_subscription).performClick()
        AppTestSupport.settle(2)
        // With no Play services the purchase fails with this message. The remaining asserts check
        // that nothing changed: the ticket is unpaid, the premium button is still shown, no ticket
        // is waiting and the subscription flag is false.
        assertTrue(AppTestSupport.visibleTexts(a).contains("Sorry Subscription not Supported. Please Update Play Store"))
        assertFalse(a.adapter.isTicketPaid)
        assertTrue(BookingTestSupport.step(a, 4).btn_book_premium.isShown)
        assertEquals(0, TicketsBackend.call("GET", "customers/get-tickets-by-status?status=waiting").getAsJsonArray("data").size())
        assertFalse(Constants.billingApi.getSubscribeValueFromPref())
    }
}
