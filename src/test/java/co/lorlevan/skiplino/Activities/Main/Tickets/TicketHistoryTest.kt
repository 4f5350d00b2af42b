package co.lorlevan.skiplino.Activities.Main.Tickets

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import co.lorlevan.skiplino.Activities.Booking.BookingActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.TicketHistoryActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.HistoryTicketList
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TicketHistoryTest {
    private fun finishedTicket(): String {
        val id = TicketsBackend.book("sv-gpb-seef-cash", signIn = true).get("_id").asString
        TicketsBackend.agentSets(id, "done")
        return id
    }

    private fun shownDialogWith(id: Int): Dialog {
        AppTestSupport.waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(id) != null } == true }
        return ShadowDialog.getLatestDialog()
    }

    /** The tickets tab's "view more" to the ticket history, whose row for the finished ticket is rated with [stars]. */
    private fun rateFromHistory(id: String, stars: Float): TicketHistoryActivity {
        // A fresh process's finished-ticket list: the earlier test's home (its own, stale Instrumentation) no longer listens
        HistoryTicketList.list = MutableLiveData()
        val main = TicketsBackend.startApp()
        // The home prompts for the last finished ticket once its list loads; that prompt is awaited and closed first, else
        // the row's own rating dialog never opens
        AppTestSupport.waitUntil { Dialogs.dialog?.let { it.isShowing && it.findViewById<View>(R.id.myRatingBar) != null } == true }
        Dialogs.dialog!!.dismiss()
        // the home's recent bookings show the ticket's branch and company each in its own place
        val recent = main.findViewById<RecyclerView>(R.id.recentBookingRecyclerView)
        AppTestSupport.waitUntil { recent.childCount == 1 }
        assertEquals("Seef Mall Branch", recent.getChildAt(0).findViewById<TextView>(R.id.BranchName).text.toString())
        assertEquals("Gulf Pearl Bank", recent.getChildAt(0).findViewById<TextView>(R.id.CompanyName).text.toString())
        main.findViewById<View>(R.id.tickets).performClick()
        AppTestSupport.waitUntil { main.findViewById<View>(R.id.ViewMore)?.isShown == true }
        main.findViewById<View>(R.id.ViewMore).performClick()
        val history = AppTestSupport.follow(main) as TicketHistoryActivity
        AppTestSupport.waitUntil { history.HistoryTicketRecyclerView.childCount == 1 }
        assertEquals("Done", history.HistoryTicketRecyclerView.getChildAt(0).findViewById<TextView>(R.id.ticketStatus).text.toString())
        history.HistoryTicketRecyclerView.getChildAt(0).findViewById<View>(R.id.rateLayout).performClick()
        val dialog = shownDialogWith(R.id.myRatingBar)
        dialog.findViewById<RatingBar>(R.id.myRatingBar).rating = stars
        dialog.findViewById<View>(R.id.btn_set).performClick()
        AppTestSupport.waitUntil { TicketsBackend.stored(id).has("feedback") }
        assertEquals(stars.toInt(), TicketsBackend.stored(id).getAsJsonObject("feedback").get("rate").asInt)
        return history
    }

    /** The finished ticket in the ticket history is rated from its row, then shows its rating; its row books again at the branch. */
    @Test
    fun historyRowRatesTheTicketAndBooksAgain() {
        val history = rateFromHistory(finishedTicket(), 3f)
        val row = { history.HistoryTicketRecyclerView.getChildAt(0) }
        AppTestSupport.waitUntil { row().findViewById<RatingBar>(R.id.myRatingBar).let { it.isShown && it.rating == 3f } }
        row().findViewById<View>(R.id.BookLayout).performClick()
        val again = shadowOf(history).nextStartedActivity
        assertEquals(BookingActivity::class.java.name, again.component!!.className)
        assertEquals("br-gpb-seef", again.getStringExtra("BranchID"))
    }

    /** A rating of 4 or more (after the in-app review) offers to share the time saved, as an image through the app's FileProvider. */
    @Test
    fun aHighRatingOffersToShareTheTimeSaved() {
        val history = rateFromHistory(finishedTicket(), 5f)
        val share = shownDialogWith(R.id.ShareToOther)
        val saved = share.findViewById<TextView>(R.id.timeSaved).text.toString()
        assertTrue(saved, saved.matches(Regex("\\d+ minutes")))
        share.findViewById<View>(R.id.ShareToOther).performClick()
        val chooser = shadowOf(history).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(saved))
        assertEquals("co.lorlevan.skiplino.fileprovider", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
    }
}
