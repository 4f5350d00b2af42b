/*
 * Launches the app to its main screen, taps bottom-navigation items and checks which item is
 * selected and which fragment fills the content layout. One test signs in before launch so that
 * every tab opens. The other stays a guest: it expects favourites and tickets to start the
 * registration screen for a result while home stays shown, then delivers a successful result.
 */
package co.lorlevan.skiplino.Activities.Main

import android.app.Activity
import android.content.Intent
import android.view.View
import co.lorlevan.skiplino.Activities.Main.Directory.DirectoryFragment
import co.lorlevan.skiplino.Activities.Main.Favorite.FavoriteFragment
import co.lorlevan.skiplino.Activities.Main.Home.HomeFragment
import co.lorlevan.skiplino.Activities.Main.Profile.ProfileFragment
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketFragment
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.Activities.Registration.RegistrationActivity
import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The bottom navigation: every tab opens its screen; favourites and tickets ask a guest to sign in first. */
@RunWith(RobolectricTestRunner::class)
class MainNavigationTest {
    /**
     * Clears the customer and configuration an earlier test may have left in the static
     * singletons.
     */
    @Before
    fun freshProcess() {
        Customer.instance = null
        AppConfiguration.instance = AppConfiguration()
    }

    @Test
    fun everyTabOpensItsScreenForASignedInCustomer() {
        AppTestSupport.pointAppAtBackend()
        // Signing in before launch makes the app start with a customer, so no tab is routed to
        // registration.
        TicketsBackend.signIn()
        val main = main()
        // Home comes last, so the loop also checks the return to the starting tab after the other
        // tabs were opened.
        for ((tab, screen) in listOf(R.id.directory to DirectoryFragment::class.java, R.id.favorite to FavoriteFragment::class.java,
                R.id.tickets to TicketFragment::class.java, R.id.profile to ProfileFragment::class.java, R.id.home to HomeFragment::class.java)) {
            main.findViewById<View>(tab).performClick()
            AppTestSupport.settle(1)
            assertEquals(tab, main.bottomNavigationView!!.selectedItemId)
            assertTrue(screen.simpleName, screen.isInstance(main.supportFragmentManager.findFragmentById(R.id.layout)))
        }
    }

    @Test
    fun favouritesAndTicketsAskAGuestToSignInThenOpen() {
        AppTestSupport.pointAppAtBackend()
        val main = main()
        // Each tab is paired with the request code its registration request is expected to carry.
        for ((tab, code) in listOf(R.id.favorite to 57, R.id.tickets to 56)) {
            main.findViewById<View>(tab).performClick()
            // nextStartedActivityForResult consumes the recorded request, so each pass of the loop
            // reads its own tab's request.
            val asked = shadowOf(main).nextStartedActivityForResult
            assertEquals(RegistrationActivity::class.java.name, asked.intent.component!!.className)
            assertEquals(code, asked.requestCode)
            // A guest's tap leaves the selection unchanged; the screen stays on home until a
            // result comes back.
            assertEquals(R.id.home, main.bottomNavigationView!!.selectedItemId)
            assertTrue(main.supportFragmentManager.findFragmentById(R.id.layout) is HomeFragment)
        }
        // signed in on the registration screen: back on the main screen, the tab asked for opens
        TicketsBackend.signIn()
        // The result is delivered against the registration intent; tickets, the tab asked for
        // last, is the one expected to open.
        shadowOf(main).receiveResult(Intent(main, RegistrationActivity::class.java), Activity.RESULT_OK, Intent())
        AppTestSupport.settle(1)
        assertEquals(R.id.tickets, main.bottomNavigationView!!.selectedItemId)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.layout) is TicketFragment)
    }

    private fun main(): MainActivity {
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (screen !is MainActivity) screen = AppTestSupport.follow(screen)!!
        AppTestSupport.settle(1)
        return screen
    }
}
