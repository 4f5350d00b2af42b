/*
 * Drives the app's home-screen widgets through Robolectric's AppWidgetManager shadow. Each test
 * creates a widget from its provider class and layout, checks the texts in the rendered view, then
 * clicks it and reads the resulting activity start from the application shadow. In the first test
 * a ticket is booked and the app started beforehand, and the recorded intent is then launched as
 * the system would and followed until the ticket screen.
 */
package co.lorlevan.skiplino.Widgets.Tickets

import android.appwidget.AppWidgetManager
import android.view.View
import android.widget.TextView
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.TicketActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TicketWidgetsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * createWidget places a widget of the given provider and layout, and getViewFor returns the
     * view drawn for that widget id.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    /** A small widget placed on the home screen shows the active ticket; a tap opens the app's start with it, which goes on to that ticket. */
    @Test
    fun smallWidgetShowsTheTicketAndATapOpensIt() {
        val ticket = TicketsBackend.book("sv-gpb-seef-cash", signIn = true)
        TicketsBackend.startApp()
        val view = widgets.getViewFor(widgets.createWidget(SmallWidget::class.java, R.layout.widget_small_ticket))
        assertEquals("Seef Mall Branch", view.findViewById<TextView>(R.id.BranchNameSmallWidget).text.toString())
        assertEquals("Cash & Cheques", view.findViewById<TextView>(R.id.ServiceNameSmallWidget).text.toString())

        // Clicking the card fires its pending intent; Robolectric records the resulting activity
        // start on the application instead of launching it, so the next line reads it from there.
        view.findViewById<View>(R.id.cardSmallWidget).performClick()
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, tap).setup().get()
        // follow waits up to its default 15 seconds for the splash screen to start its next
        // activity; the cast fails the test if that activity is anything other than the ticket
        // screen.
        val screen = AppTestSupport.follow(splash) as TicketActivity
        AppTestSupport.waitUntil { screen.onCreateFlag }
        assertEquals(ticket.get("_id").asString, screen.ticket.id)
    }

    /** Without a signed-in customer the widget only offers to open the app, and its button does. */
    @Test
    fun emptyWidgetOffersToOpenTheApp() {
        // The customer is cleared before createWidget, because the widget is drawn while it is
        // being created.
        Customer.instance = null // signed out
        val view = widgets.getViewFor(widgets.createWidget(MediumWidget::class.java, R.layout.widget_empty_view))
        val open = view.findViewById<TextView>(R.id.btn_openApp)
        assertEquals("Open Skiplino", open.text.toString())
        open.performClick()
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        // The action string is checked as well as the target class, since both are set on the
        // button's intent.
        assertEquals("co.lvl.skiplino.actionOpenApp", tap.action)
    }
}
