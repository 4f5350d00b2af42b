package co.lorlevan.skiplino.Activities.Booking

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.R
import org.robolectric.Robolectric

/** The customer signed in, the app started up to its home screen, then the booking wizard as a branch's queue row starts it. */
object BookingTestSupport {
    fun openBooking(branchId: String, queueId: String, branchName: String, companyName: String): BookingActivity {
        AppTestSupport.pointAppAtBackend()
        TicketsBackend.signIn()
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (screen !is MainActivity) screen = AppTestSupport.follow(screen)!!
        // as ServicesAdapter's queue row does
        screen.startActivity(Intent(screen, BookingActivity::class.java).putExtra("Source", "company").putExtra("BranchID", branchId)
            .putExtra("QueueID", queueId).putExtra("BranchName", branchName).putExtra("CompanyName", companyName).putExtra("CompanyLogo", ""))
        val booking = AppTestSupport.follow(screen) as BookingActivity
        AppTestSupport.waitUntil { booking.adapter?.itemCount ?: 0 >= 2 }
        AppTestSupport.settle(1)
        return booking
    }

    /** The step's card, scrolled into view. */
    fun step(a: BookingActivity, index: Int): bookingStepsAdapter.bookingStepsHolders {
        val rv = a.findViewById<RecyclerView>(R.id.recycler_view)
        AppTestSupport.waitUntil(5) { rv.scrollToPosition(index); rv.findViewHolderForAdapterPosition(index) != null }
        return rv.findViewHolderForAdapterPosition(index) as bookingStepsAdapter.bookingStepsHolders
    }

    /** Taps the option with this text in the step's list (as a person taps a row). */
    fun choose(a: BookingActivity, index: Int, text: String) {
        val list = step(a, index).recyclerView
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { text.isEmpty() || texts(it).contains(text) }
        row.performClick()
        AppTestSupport.settle(2)
    }

    fun texts(v: View): List<String> = if (v is android.widget.TextView) listOf(v.text.toString())
        else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /** In the date-and-slot step: taps the days of the timeline in turn until one has times, then takes the first time. */
    fun pickFirstFreeDay(a: BookingActivity, index: Int) {
        val cell = step(a, index).recyclerView
        val timeline = cell.findViewById<View>(R.id.dateTimeline)
        val days = allOf(timeline).filterIsInstance<RecyclerView>().first()
        var d = 0
        while (cell.findViewById<View>(R.id.btn_set)?.isShown != true) {
            days.scrollToPosition(++d)
            AppTestSupport.settle(1)
            days.findViewHolderForAdapterPosition(d)!!.itemView.performClick()
            AppTestSupport.settle(2)
        }
        cell.findViewById<View>(R.id.btn_set).performClick()
        AppTestSupport.settle(2)
    }

    /** The shown view with this id (each row of a step's list holds the same ids). */
    fun shown(v: View, id: Int): View = allOf(v).first { it.id == id && it.isShown }

    fun allOf(v: View): List<View> = listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { allOf(v.getChildAt(it)) } else emptyList()
}
