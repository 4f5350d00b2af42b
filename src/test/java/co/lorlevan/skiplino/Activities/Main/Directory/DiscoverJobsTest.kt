/*
 * Walks the discovery screens against the backend: category and popular lists on home, the
 * virtual-branches list, search with a category filter, the company screen's tabs, channels and
 * branch search, the branch screen's details and favourite heart, and a shared branch link opened
 * from the start. Tests begin either on the main screen through DiscoverSteps.homeIn or by
 * building CompanyActivity or BranchActivity straight from an intent carrying its id.
 * AppTestSupport.follow picks up the activity a click started, and settle or waitUntil give
 * asynchronous loads time before texts are read.
 */
package co.lorlevan.skiplino.Activities.Main.Directory

import android.content.Intent
import android.view.View
import co.lorlevan.skiplino.Activities.Company.BranchActivity
import co.lorlevan.skiplino.Activities.Company.CompanyActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The discover jobs, each from the main screen (country chosen) or from the intent the app builds. */
@RunWith(RobolectricTestRunner::class)
class DiscoverJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** A category on home → its company list → the company screen with its branches. */
    @Test
    fun categoryListLeadsToCompany() {
        val main = DiscoverSteps.homeIn()
        // ViewMore opens the category's company list on the main screen, which settle lets load
        // before a company is clicked.
        main.findViewById<View>(R.id.ViewMore).performClick()
        AppTestSupport.settle(1)
        DiscoverSteps.click(main, "Gulf Pearl Bank")
        val company = AppTestSupport.follow(main) as CompanyActivity
        // The company screen gets its id through the CompanyID extra; its branch list loads
        // afterwards and is polled.
        assertEquals("co-gpb", company.intent.getStringExtra("CompanyID"))
        AppTestSupport.waitUntil { DiscoverSteps.find(company, "Seef Mall Branch") != null }
    }

    /** A popular company on home opens its company screen. */
    @Test
    fun popularCompanyOpensCompany() {
        val main = DiscoverSteps.homeIn()
        assertTrue(AppTestSupport.visibleTexts(main).contains("Popular"))
        DiscoverSteps.click(main, "Al Salam Medical Centre")
        val company = AppTestSupport.follow(main) as CompanyActivity
        AppTestSupport.waitUntil { DiscoverSteps.find(company, "Juffair Clinic") != null }
    }

    /** "View all" on the virtual-branches slide lists only companies with virtual branches. */
    @Test
    fun virtualBranchesViewAll() {
        val main = DiscoverSteps.homeIn()
        // The list replaces home on the same activity, so texts are read from main; each assertion
        // message dumps all visible texts on failure.
        DiscoverSteps.click(main, "View all")
        val texts = AppTestSupport.visibleTexts(main)
        assertTrue(texts.toString(), texts.contains("Nakhla Telecom"))
        assertFalse(texts.toString(), texts.contains("Gulf Pearl Bank"))
    }

    /** Search from the toolbar's search item; the category filter keeps only that category's companies. */
    @Test
    fun searchCompaniesWithCategoryFilter() {
        val main = DiscoverSteps.homeIn()
        // The search item swaps SearchFragment into R.id.layout; a one-letter query is broad
        // enough to list companies of both categories before filtering.
        main.toolbar!!.toolbar.menu.performIdentifierAction(R.id.search, 0)
        AppTestSupport.settle(1)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.layout) is co.lorlevan.skiplino.Activities.Main.Search.SearchFragment)
        main.toolbar!!.SearchEditText.setText("a")
        AppTestSupport.settle(1)
        val all = AppTestSupport.visibleTexts(main)
        assertTrue(all.toString(), all.containsAll(listOf("Gulf Pearl Bank", "Nakhla Telecom")))
        main.toolbar!!.toolbar.menu.performIdentifierAction(R.id.filter, 0)
        AppTestSupport.settle(1)
        var row: View = DiscoverSteps.find(main.findViewById<View>(R.id.filter_ll), "Telecoms")!!
        // Climbs from the category's text to the row that is a direct child of the RecyclerView,
        // because the clickable categoryCard sits inside that row.
        while (row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as View
        row.findViewById<View>(R.id.categoryCard).performClick()
        main.findViewById<View>(R.id.apply_filter_btn).performClick()
        AppTestSupport.settle(1)
        val filtered = AppTestSupport.visibleTexts(main)
        assertTrue(filtered.toString(), filtered.contains("Nakhla Telecom"))
        assertFalse(filtered.toString(), filtered.contains("Gulf Pearl Bank"))
    }

    /** The company screen's branch tabs and its contact channels (call, e-mail). */
    @Test
    fun companyScreenTabsAndChannels() {
        // Built straight from an intent, so the backend has to be pointed at first, as homeIn does
        // in the other tests.
        AppTestSupport.pointAppAtBackend()
        val company = Robolectric.buildActivity(CompanyActivity::class.java,
            Intent(app, CompanyActivity::class.java).putExtra("CompanyID", "co-gpb")).setup().get()
        AppTestSupport.waitUntil { DiscoverSteps.find(company, "Deira Branch") != null }
        // The call item and one channel show, while the more-channels item stays hidden.
        assertTrue(company.findViewById<View>(R.id.call_layout).isShown)
        assertTrue(company.findViewById<View>(R.id.first_channel).isShown)
        assertFalse(company.findViewById<View>(R.id.more_channel).isShown)
        // The last tab hides the branch list; clicking the Branches tab brings it back before a
        // branch is opened.
        company.tabLayout.getTabAt(company.tabLayout.tabCount - 1)!!.select()
        AppTestSupport.settle(1)
        assertTrue(DiscoverSteps.find(company, "Deira Branch") == null)
        DiscoverSteps.click(company, "Branches")
        DiscoverSteps.click(company, "Deira Branch")
        val branch = AppTestSupport.follow(company) as BranchActivity
        assertEquals("br-gpb-deira", branch.intent.getStringExtra("BranchID"))
    }

    /** Rule: past four branches the company screen searches them; a match shows alone on the Branches tab, no match shows none (not the favourites). */
    @Test
    fun companyBranchSearch() {
        DiscoverSteps.homeIn()
        TicketsBackend.signIn()
        // One branch is favourited first, so if a search without matches fell back to favourites
        // it would show; the last assertion rules that out.
        TicketsBackend.call("POST", "customers/add-favourite-branch", form = mapOf("branchId" to "br-marina-walk"))
        val company = Robolectric.buildActivity(CompanyActivity::class.java,
            Intent(app, CompanyActivity::class.java).putExtra("CompanyID", "co-marina")).setup().get()
        AppTestSupport.waitUntil { DiscoverSteps.find(company, "Marina Walk") != null }
        // The first query matches only one branch and hides the favourited one; the second matches
        // none.
        company.searchText.setText("bay")
        AppTestSupport.settle(1)
        assertTrue(DiscoverSteps.find(company, "Business Bay Clinic") != null && DiscoverSteps.find(company, "Marina Walk") == null)
        company.searchText.setText("riffa")
        AppTestSupport.settle(1)
        assertTrue(DiscoverSteps.find(company, "Marina Walk") == null && DiscoverSteps.find(company, "Business Bay Clinic") == null)
    }

    /** The branch screen: name, company, hours, open or closed, services, popular times. */
    @Test
    fun branchScreenShowsDetails() {
        DiscoverSteps.homeIn()
        val branch = Robolectric.buildActivity(BranchActivity::class.java,
            Intent(app, BranchActivity::class.java).putExtra("BranchID", "br-gpb-seef")).setup().get()
        AppTestSupport.waitUntil(30) { DiscoverSteps.find(branch, "Personal Banking") != null }
        val texts = AppTestSupport.visibleTexts(branch)
        assertTrue(texts.toString(), texts.containsAll(listOf("Seef Mall Branch", "Gulf Pearl Bank", "Personal Banking", "Popular times")))
        // Open or closed depends on the clock when the test runs, so either text is accepted.
        assertTrue(texts.toString(), texts.contains("Open") || texts.contains("Closed"))
    }

    /** A signed-in customer's heart adds the branch to the backend's favourites and to the favourites tab. */
    @Test
    fun favouriteBranchAndList() {
        DiscoverSteps.homeIn()
        TicketsBackend.signIn()
        val branch = Robolectric.buildActivity(BranchActivity::class.java,
            Intent(app, BranchActivity::class.java).putExtra("BranchID", "br-gpb-seef")).setup().get()
        AppTestSupport.waitUntil { DiscoverSteps.find(branch, "Personal Banking") != null }
        DiscoverSteps.click(branch, "Favourite")
        AppTestSupport.waitUntil {
            // Polls the backend's favourites until the branch id shows, since the heart's request
            // completes asynchronously.
            TicketsBackend.call("GET", "customers/get-favourite-branches-v3?lat=0&lng=0&lang=en").toString().contains("br-gpb-seef")
        }
    }

    /** Rule: without an account the heart only asks to sign in. */
    @Test
    fun favouriteNeedsSignIn() {
        DiscoverSteps.homeIn()
        val branch = Robolectric.buildActivity(BranchActivity::class.java,
            Intent(app, BranchActivity::class.java).putExtra("BranchID", "br-gpb-seef")).setup().get()
        AppTestSupport.waitUntil { DiscoverSteps.find(branch, "Personal Banking") != null }
        DiscoverSteps.click(branch, "Favourite")
        // No sign-in happened in this test, so the heart only raises the sign-in toast.
        assertEquals(app.getString(R.string.LoginOrRegToAddFav), ShadowToast.getTextOfLatestToast())
    }

    /** The branch screen's share gives a link naming the branch; the phone opens that link in the app, which shows the branch over the main screen. */
    @Test
    fun sharedBranchOpensAtStart() {
        DiscoverSteps.homeIn()
        val shared = Robolectric.buildActivity(BranchActivity::class.java,
            Intent(app, BranchActivity::class.java).putExtra("BranchID", "br-salam-juffair")).setup().get()
        AppTestSupport.waitUntil(30) { DiscoverSteps.find(shared, "General Practitioner") != null }
        shared.findViewById<View>(R.id.share).performClick()
        val chooser = org.robolectric.Shadows.shadowOf(shared).nextStartedActivity
        // The share starts a chooser that wraps the actual share intent in EXTRA_INTENT; its text
        // ends with the link after the last space.
        val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Skip the line at Al Salam Medical Centre with Skiplino: https://"))
        // The link is resolved as a browsable view intent, as a browser would hand it over, and
        // must land on SplashActivity.
        val link = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(text.substringAfterLast(' '))).addCategory(Intent.CATEGORY_BROWSABLE)
        val handler = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(co.lorlevan.skiplino.Activities.SplashActivity::class.java.name, handler)

        var screen: android.app.Activity = Robolectric.buildActivity(co.lorlevan.skiplino.Activities.SplashActivity::class.java, link).setup().get()
        // Starting from that link, each started activity is followed until BranchActivity, which
        // must carry the shared branch's id.
        while (screen !is BranchActivity) screen = AppTestSupport.follow(screen)!!
        assertEquals("br-salam-juffair", screen.intent.getStringExtra("BranchID"))
        AppTestSupport.waitUntil { DiscoverSteps.find(screen, "Juffair Clinic") != null }
    }
}
