/*
 * Drives the app from its splash screen to the main screen against the stubbed backend, with a
 * fake Play-services position, and checks what the home tab loads and shows. Each test starts from
 * reset singletons and a freshly started backend stub. home() then launches the app and waits for
 * the category list before the test checks visible texts or started activities. The announcement
 * tests edit the stub's seed JSON in place through reflection, so the android app configuration is
 * copied before each test and put back after it, which keeps one test's feature flags out of the
 * next.
 */
package co.lorlevan.skiplino.Activities.Main.Home

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.lorlevan.skiplino.Activities.Company.CompanyActivity
import co.lorlevan.skiplino.Activities.Main.Directory.CompanyListFragment
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.LocationService
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.UserLocation
import co.lorlevan.skiplino.PlayServicesPhone
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.ActiveTicketList
import co.lorlevan.skiplino.StaticData.CategoryList
import co.lorlevan.skiplino.StaticData.PopularList
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendStub

/**
 * The home tab from the app's start on a phone with Play services in Manama: the detected location, categories
 * with their companies, popular companies, the virtual-branches slide, welcome cards, the announcement
 * with its country and recurrence rules, and the active tickets.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesPhone::class], instrumentedPackages = ["com.google.android.gms.common"])
class HomeFragmentTest {
    /**
     * Deep copy of the seed's android app configuration as it was when the test began; restoreSeed
     * puts it back.
     */
    private lateinit var seedConfig: JsonObject

    /**
     * Clears static state an earlier test may have left, so no test inherits a signed-in customer,
     * an already shown home dialog, saved settings or a user location.
     */
    @Before
    fun freshProcess() {
        Customer.instance = null
        Constants.appVersion = null
        Constants.homeDialogShowed = false
        AppConfiguration.instance = AppConfiguration()
        LocationService.userLocation = UserLocation()
        BackendStub.start(0)
        // Taken after the stub starts and before any test calls announce, so the copy holds the
        // untouched configuration.
        seedConfig = android().deepCopy()
        // The fake Play-services position; the detected-location test expects it to resolve to
        // country code BH.
        PlayServicesPhone.at(26.2285, 50.5860)
    }

    @After
    fun restoreSeed() {
        // Replaces the whole android object, which drops any featureFlags that announce added to
        // the live seed.
        appConfig().getAsJsonObject("apps").getAsJsonObject("Skiplino").add("android", seedConfig)
    }

    @Test
    fun detectedLocationLoadsCategoriesWithTheirCompanies() {
        val main = home()
        // isCustom false shows the location came from the device and not from a country picked on
        // the location screen.
        assertFalse(LocationService.userLocation.isCustom)
        assertEquals("BH", LocationService.userLocation.countryCode)
        val texts = AppTestSupport.visibleTexts(main)
        // All visible texts are passed as the failure message, so a failing check prints what was
        // on screen.
        assertTrue(texts.toString(), texts.containsAll(listOf("Banks", "Telecoms", "Hospitals", "Gulf Pearl Bank", "Al Salam Medical Centre")))
        assertFalse(texts.contains("Marina Family Clinic")) // in the Emirates
        // a category's "view more" lists its companies
        val banks = (0 until main.binding.root.findViewById<ViewGroup>(R.id.directoryRecyclerView).childCount)
            .map { main.findViewById<ViewGroup>(R.id.directoryRecyclerView).getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.CategoryTitle).text == "Banks" }
        // The category row is found by its title, so the test doesn't depend on the recycler's row
        // order; its view-more button swaps the content layout to the company list.
        banks.findViewById<View>(R.id.ViewMore).performClick()
        AppTestSupport.settle(1)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.layout) is CompanyListFragment)
        assertTrue(AppTestSupport.visibleTexts(main).contains("Gulf Pearl Bank"))
    }

    @Test
    fun popularCompaniesOpenTheirCompany() {
        val main = home()
        // Popular companies load separately from the categories that home() waits for, so the test
        // waits for their list too and settles once more.
        AppTestSupport.waitUntil { PopularList.get() != null }
        AppTestSupport.settle(1)
        val popular = main.findViewById<ViewGroup>(R.id.recyclerViewPopular)
        assertTrue(main.findViewById<View>(R.id.pouplerLayout).isShown)
        // Tapping the first popular row starts the company screen; nextStartedActivity reads that
        // intent without running the new activity.
        popular.getChildAt(0).performClick()
        val company = shadowOf(main).nextStartedActivity
        assertEquals(CompanyActivity::class.java.name, company.component!!.className)
        // The first row may be any of the popular companies, so its id is checked against the
        // three accepted ids.
        assertTrue(company.getStringExtra("CompanyID") in listOf("co-gpb", "co-nakhla", "co-salam"))
    }

    @Test
    fun virtualBranchesSlideListsTheVirtualCompanies() {
        val main = home()
        assertTrue(AppTestSupport.visibleTexts(main).contains(main.getString(R.string.VirtualBranches)))
        // The slider's first slide is expected to be the virtual-branches entry; its view-all
        // button opens a company list, and the assertions below tell it apart by one company that
        // must be listed and one that must not.
        main.findViewById<ViewGroup>(R.id.sliderRecyclerView).getChildAt(0).findViewById<View>(R.id.btn_viewall).performClick()
        AppTestSupport.settle(1)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.layout) is CompanyListFragment)
        val texts = AppTestSupport.visibleTexts(main)
        assertTrue(texts.toString(), texts.contains("Nakhla Telecom"))
        assertFalse(texts.contains("Gulf Pearl Bank"))
    }

    @Test
    fun welcomeCardsForAGuest() {
        val main = home()
        val texts = AppTestSupport.visibleTexts(main)
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.welcome_title_book_your_first_ticket)))
        assertTrue(texts.contains(main.getString(R.string.welcome_title_invite_your_friends)))
        // No customer is signed in, so the profile-completion card is expected to be absent while
        // the first-ticket and invite cards show.
        assertFalse(texts.contains(main.getString(R.string.welcome_title_complete_your_profile)))
    }

    @Test
    fun announcementShowsInItsCountriesAsOftenAsItsRecurrence() {
        // homeAlertNumberOfShows counts shows by announcement name. With recurrence 2, the first
        // start records 1 and the second records 2. The third start finds 2 of 2 and shows
        // nothing, so the count stays at 2.
        announce(countries = "[\"bh\"]", recurrence = 2)
        var main = home()
        assertTrue(AppTestSupport.visibleTexts(main).contains("Ramadan hours"))
        assertEquals(1, AppConfiguration.instance.homeAlertNumberOfShows["ramadan"])
        // Dismissed so this dialog isn't still showing when the next launch's visible texts are
        // read.
        ShadowDialog.getLatestDialog().dismiss()

        Constants.homeDialogShowed = false // the next start of the app
        main = home()
        assertTrue(AppTestSupport.visibleTexts(main).contains("Ramadan hours"))
        assertEquals(2, AppConfiguration.instance.homeAlertNumberOfShows["ramadan"])
        ShadowDialog.getLatestDialog().dismiss()

        Constants.homeDialogShowed = false
        main = home()
        assertFalse(AppTestSupport.visibleTexts(main).contains("Ramadan hours"))
        assertEquals(2, AppConfiguration.instance.homeAlertNumberOfShows["ramadan"])
    }

    @Test
    fun announcementForOtherCountriesIsNotShown() {
        // includedCountries lists only "ae" while the device resolves to BH, so the dialog is
        // skipped and nothing is recorded under its name.
        announce(countries = "[\"ae\"]", recurrence = 5)
        val main = home()
        assertFalse(AppTestSupport.visibleTexts(main).contains("Ramadan hours"))
        assertFalse(AppConfiguration.instance.homeAlertNumberOfShows.containsKey("ramadan"))
    }

    @Test
    fun activeTicketsShowOnHome() {
        // Resets the stub before this test creates its own customer and ticket.
        BackendStub.reset()
        // The app is pointed at the backend here, before sign-in and booking, so home is called
        // with pointed = true and doesn't point it again.
        AppTestSupport.pointAppAtBackend(firstLaunch = false)
        TicketsBackend.signIn()
        TicketsBackend.book("sv-gpb-seef-cash")
        val main = home(pointed = true)
        // Active tickets can arrive after the categories that home() waits for, hence the extra
        // wait.
        AppTestSupport.waitUntil { ActiveTicketList.get()?.isNotEmpty() == true }
        AppTestSupport.settle(1)
        val tickets = main.findViewById<ViewGroup>(R.id.ticketRecyclerView)
        assertTrue(tickets.isShown)
        // texts() reads only the ticket list's subtree, so the company name must come from a
        // ticket row and not from the directory; the full visible texts serve as the failure
        // message.
        assertTrue(AppTestSupport.visibleTexts(main).toString(), texts(tickets).contains("Gulf Pearl Bank"))
    }

    /**
     * Launches the splash screen and follows each started activity until the main screen appears.
     * It then waits for the categories and runs two settle rounds so the views built from them
     * exist.
     */
    private fun home(pointed: Boolean = false): MainActivity {
        // pointed = true skips this step for a test that has already pointed the app and prepared
        // backend state.
        if (!pointed) AppTestSupport.pointAppAtBackend(firstLaunch = false)
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (screen !is MainActivity) screen = AppTestSupport.follow(screen)!!
        AppTestSupport.waitUntil { CategoryList.get() != null }
        AppTestSupport.settle(2)
        return screen
    }

    private fun announce(countries: String, recurrence: Int) {
        // JsonObject.add replaces the whole featureFlags object in the live seed, so the app reads
        // exactly these flags. includedCountries is spliced in as raw JSON, so callers pass an
        // array literal such as ["bh"].
        android().add("featureFlags", JsonParser.parseString(
            """{"dateTimePickerSingleView": false, "homePageDialog": {"active": true, "name": "ramadan", "recurrence": $recurrence,
               "title": {"en": "Ramadan hours"}, "message": {"en": "Branches open from 9 to 3."}, "includedCountries": $countries}}"""))
    }

    /**
     * Collects the text of every TextView under v, depth first, whether shown or not; EditTexts
     * are included.
     */
    private fun texts(v: View): List<String> = when {
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The stub keeps its seed in a private static field, and reflection returns that object
     * itself, so edits made through it change the seed and not a copy.
     */
    private fun seed() = BackendStub::class.java.getDeclaredField("seed").apply { isAccessible = true }.get(null) as JsonObject

    private fun appConfig() = seed().getAsJsonObject("appConfig").getAsJsonObject("customer")

    /**
     * The configuration object that announce edits, freshProcess copies and restoreSeed replaces.
     */
    private fun android() = appConfig().getAsJsonObject("apps").getAsJsonObject("Skiplino").getAsJsonObject("android")
}
