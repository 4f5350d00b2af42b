/*
 * Runs the app in single-company mode by setting SingleCompanyMode.CompanyID before the start with
 * a fixed device location, then checks the themed home and the favourites filter. The mode, the
 * favourites list and the signed-in customer live in static fields, so the @After method clears
 * all of them; otherwise they would carry over into later tests in the same process.
 */
package co.lorlevan.skiplino.Activities.Main.Company

import android.graphics.Color
import android.view.View
import android.widget.TextView
import co.lorlevan.skiplino.Activities.Main.Directory.DiscoverSteps
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.CodeHelper.LocationService
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.UserLocation
import co.lorlevan.skiplino.PlayServicesPhone
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.FavoriteList
import co.lorlevan.skiplino.StaticData.SingleCompanyMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** With a company set (as the developer tools set it), the app starts on that company's themed home. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesPhone::class], instrumentedPackages = ["com.google.android.gms.common"])
class SingleCompanyModeTest {
    /**
     * Location and mode are set before TicketsBackend.startApp, so the start already sees them.
     */
    private fun startIn(companyId: String): MainActivity {
        LocationService.userLocation = UserLocation()
        PlayServicesPhone.at(26.2285, 50.5860)
        SingleCompanyMode.CompanyID = companyId
        return TicketsBackend.startApp()
    }

    @After
    fun leaveMode() {
        SingleCompanyMode.CompanyID = null
        SingleCompanyMode.theme = null
        SingleCompanyMode.company.value = null
        FavoriteList.setToNull()
        Customer.instance = null
    }

    @Test
    fun themedCompanyHome() {
        AppTestSupport.pointAppAtBackend()
        val main = startIn("co-gpb")
        AppTestSupport.waitUntil { DiscoverSteps.find(main, "Seef Mall Branch") != null }
        // The loaded theme's primary colour is also the company name's text colour; the directory
        // tab is hidden and the categories list is never inflated.
        assertEquals("#1F5FAD", SingleCompanyMode.theme!!.colors!!.primaryColor)
        val name = main.findViewById<TextView>(R.id.CompanyName)
        assertEquals("Gulf Pearl Bank", name.text.toString())
        assertEquals(Color.parseColor("#1F5FAD"), name.currentTextColor)
        assertFalse(main.bottomNavigationView!!.menu.findItem(R.id.directory).isVisible)
        assertNull(main.findViewById<View>(R.id.directoryRecyclerView)) // no categories home
    }

    /** Rule: the lists keep the company's own branches only. */
    @Test
    fun favouritesFilteredToTheCompany() {
        TicketsBackend.signIn()
        // One favourite belongs to the company and one to another, so a single expected id shows
        // the filter at work.
        for (b in listOf("br-gpb-seef", "br-salam-juffair")) TicketsBackend.call("POST", "customers/add-favourite-branch", form = mapOf("branchId" to b))
        startIn("co-gpb")
        AppTestSupport.waitUntil { FavoriteList.get() != null }
        assertEquals(listOf("br-gpb-seef"), FavoriteList.get()!!.map { it.id })
    }
}
