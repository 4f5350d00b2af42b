package co.lorlevan.skiplino.Activities.Main.Tickets

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TicketsTabTest {
    /** J21: the signed-in customer's waiting tickets on the tickets tab, with a running countdown and the tab badge. */
    @Test
    fun activeTicketsShowOnTheTicketsTab() {
        AppTestSupport.pointAppAtBackend()
        TicketsBackend.signIn()
        val a = TicketsBackend.book("sv-gpb-seef-cash")
        val b = TicketsBackend.book("sv-nakhla-city-lines")
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (screen !is MainActivity) screen = AppTestSupport.follow(screen)!!
        screen.findViewById<View>(R.id.tickets).performClick()
        AppTestSupport.waitUntil { screen.findViewById<RecyclerView>(R.id.TicketRecyclerView)?.let { it.isShown && it.childCount == 2 } == true }
        AppTestSupport.settle(2)
        val texts = AppTestSupport.visibleTexts(screen)
        println(texts)
        assertTrue(texts.containsAll(listOf(a.get("ticketNumber").asString, b.get("ticketNumber").asString)))
        assertEquals("2", screen.findViewById<TextView>(R.id.notificationsBadgeTextView).text.toString())
    }
}
