/*
 * Starts the app with no known location, opens the location screen from the toolbar title and
 * picks a country, then checks that home reloads for that country. freshProcess clears the
 * signed-in customer, the saved configuration and the user location, so the device position is
 * unknown and the country list is the only way to set one.
 */
package co.lorlevan.skiplino.Activities.Main.Location

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.lorlevan.skiplino.Activities.Main.Home.HomeFragment
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.CodeHelper.LocationService
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.UserLocation
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.CategoryList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** On a phone whose location isn't known: the user picks the country from the toolbar's location title. */
@RunWith(RobolectricTestRunner::class)
class LocationFragmentTest {
    @Before
    fun freshProcess() {
        Customer.instance = null
        AppConfiguration.instance = AppConfiguration()
        LocationService.userLocation = UserLocation()
    }

    @Test
    fun pickingACountryLoadsHomeForIt() {
        AppTestSupport.pointAppAtBackend()
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (screen !is MainActivity) screen = AppTestSupport.follow(screen)!!
        val main = screen
        AppTestSupport.settle(1)
        main.findViewById<View>(R.id.title).performClick() // "Current location ▾"
        AppTestSupport.settle(1)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.layout) is LocationFragment)
        val list = main.findViewById<ViewGroup>(R.id.countryRecyclerView)
        // The country rows arrive asynchronously from the backend, so the test waits for the first
        // row before reading names.
        AppTestSupport.waitUntil { list.childCount > 0 }
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val names = rows.map { it.findViewById<TextView>(R.id.name).text.toString() }
        // every country the backend has, after the "current location" row
        assertEquals(listOf(main.getString(R.string.CurrentLocation), "Bahrain", "United Arab Emirates"), names)

        // Index 2 is the third row, the second country after the current-location row, matching
        // the order asserted above.
        rows[2].performClick()
        AppTestSupport.waitUntil { CategoryList.get() != null }
        AppTestSupport.settle(1)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.layout) is HomeFragment)
        // The picked country becomes the user location, and the category list loaded next is for
        // that country, as the texts below check.
        assertEquals("AE", LocationService.userLocation.countryCode)
        val texts = AppTestSupport.visibleTexts(main)
        assertTrue(texts.toString(), texts.containsAll(listOf("United Arab Emirates", "Banks", "Marina Family Clinic")))
        assertFalse(texts.contains("Telecoms")) // none in the Emirates
    }
}
