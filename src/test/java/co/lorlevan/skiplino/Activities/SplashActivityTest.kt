/*
 * Checks the start screen's branching from a launch through SplashActivity. freshProcess resets
 * the customer, the app version and the configuration, and restarts BackendStub so each test
 * begins like a new process. It also keeps a deep copy of the seeded app config, because some
 * tests edit that config in place and restoreSeed puts the copy back after each test. The tests
 * cover onboarding on a first launch, refreshing or dropping a stored customer, and the required
 * and optional update dialogs. Each then checks which screen or intent follows.
 */
package co.lorlevan.skiplino.Activities

import android.app.Activity
import android.content.Intent
import android.view.View
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.Activities.OnBoarding.OnBoardingActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.DataStoreHelper
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.R
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendStub

/** The start and onboarding, from the launcher, and the rules the start branches on. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * A copy of seed.appConfig.customer taken before the test. It is needed because android()
     * edits that object in place and the seed is a static field shared by every test in the
     * process.
     */
    private lateinit var seedConfig: JsonObject

    @Before
    fun freshProcess() {
        Customer.instance = null
        Constants.appVersion = null
        AppConfiguration.instance = AppConfiguration()
        // Restarts BackendStub before seedConfig is copied, so the copy reads the backend's seeded
        // config.
        BackendStub.start(0)
        // deepCopy matters: a plain reference would change along with the in-place edits, and
        // restoreSeed would put the edited config back.
        seedConfig = appConfig().deepCopy()
    }

    @After
    fun restoreSeed() {
        val holder = seed().getAsJsonObject("appConfig")
        // Replaces the customer config under appConfig with the saved copy, which undoes any
        // requiredVersion or currentVersion edits made by the test.
        holder.add("customer", seedConfig)
    }

    @Test
    fun firstLaunchWalksThroughOnboardingToHome() {
        // firstLaunch = true makes the splash screen send the user to onboarding instead of home.
        AppTestSupport.pointAppAtBackend(firstLaunch = true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val onBoarding = AppTestSupport.follow(splash) as OnBoardingActivity
        assertTrue(onBoarding.binding.btnNext.isShown)
        // The first page shows the first entry of onBoardDescription.
        assertTrue(AppTestSupport.visibleTexts(onBoarding).contains(app().resources.getStringArray(R.array.onBoardDescription)[0]))
        onBoarding.binding.btnNext.performClick()
        AppTestSupport.settle(1)
        // One tap on Next moves the pager from page 0 to page 1.
        assertEquals(1, onBoarding.binding.viewPager.currentItem)
        onBoarding.binding.btnSkip.performClick()
        AppTestSupport.settle(1)
        onBoarding.binding.btnGetStarted.performClick()
        assertTrue(AppTestSupport.follow(onBoarding) is MainActivity)
        // the first launch is over, also for the next start
        AppConfiguration.instance = AppConfiguration()
        val stored = runBlocking { DataStoreHelper.getDataStore().getConfiguration(app()).first() }
        // The persisted configuration is read as a JSON string, and its isFirstTimeLaunch flag
        // must now be false.
        assertTrue(stored!!.contains("\"isFirstTimeLaunch\":false"))
    }

    @Test
    fun returningCustomerIsRefreshedFromTheBackendThenHome() {
        AppTestSupport.pointAppAtBackend(firstLaunch = false)
        TicketsBackend.signIn()
        // The name is changed only in the backend after sign-in, so it can reach Customer.instance
        // only through the splash screen's refresh.
        customers()[Customer.instance!!.id]!!.addProperty("name", "Sara Ahmed")
        Customer.instance = null // a new process: only the store holds the customer
        val main = launch()
        assertTrue(main is MainActivity)
        assertEquals("Sara Ahmed", Customer.instance?.name)
    }

    @Test
    fun storedCustomerThatTheBackendRejectsIsDropped() {
        AppTestSupport.pointAppAtBackend(firstLaunch = false)
        TicketsBackend.signIn()
        BackendStub.reset() // the backend no longer knows that session
        Customer.instance = null
        val main = launch()
        assertTrue(main is MainActivity)
        // A rejected session clears the customer both in memory and in the data store, and the app
        // still goes on to the main screen.
        assertNull(Customer.instance)
        assertNull(runBlocking { DataStoreHelper.getDataStore().getUser(app()).first() })
    }

    @Test
    fun belowTheRequiredVersionTheAppCanOnlyBeUpdated() {
        // Raises the seeded requiredVersion to 9.0.0, so the app's own version is below it and the
        // blocking update dialog shows.
        android().addProperty("requiredVersion", "9.0.0")
        AppTestSupport.pointAppAtBackend(firstLaunch = false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        AppTestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(AppTestSupport.visibleTexts(splash).contains(splash.getString(R.string.update_required_title)))
        // In this dialog, btn_cancel is the control that opens the store listing, as the intent
        // checked below shows.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel).performClick()
        val store = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link is built from the app's package name.
        assertEquals("market://details?id=" + splash.packageName, store.dataString)
        AppTestSupport.settle(1)
        assertNull(shadowOf(splash).nextStartedActivity) // no way into the app
    }

    @Test
    fun belowTheCurrentVersionAnUpdateIsOfferedAndLaterGoesOn() {
        // Raising only currentVersion offers the update but leaves a way on, through the dialog's
        // other button.
        android().addProperty("currentVersion", "9.0.0")
        AppTestSupport.pointAppAtBackend(firstLaunch = false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        AppTestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(AppTestSupport.visibleTexts(splash).contains(splash.getString(R.string.update_available_title)))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel).performClick() // "Later"
        assertTrue(AppTestSupport.follow(splash) is MainActivity)
    }

    /**
     * Follows started activities from the splash screen until MainActivity. If no further activity
     * starts, it returns the last screen reached instead of failing, so the caller's assertion
     * reports where the start stopped.
     */
    private fun launch(): Activity {
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (screen !is MainActivity) screen = AppTestSupport.follow(screen) ?: return screen
        return screen
    }

    private fun app() = RuntimeEnvironment.getApplication()

    /**
     * Reads BackendStub's static seed object by reflection, the same object that its routes serve.
     */
    private fun seed() = BackendStub::class.java.getDeclaredField("seed").apply { isAccessible = true }.get(null) as JsonObject

    private fun appConfig() = seed().getAsJsonObject("appConfig").getAsJsonObject("customer")

    /**
     * The Android entry of the app's config under apps, where requiredVersion and currentVersion
     * are edited.
     */
    private fun android() = appConfig().getAsJsonObject("apps").getAsJsonObject("Skiplino").getAsJsonObject("android")

    @Suppress("UNCHECKED_CAST")
    private fun customers() = BackendStub::class.java.getDeclaredField("customers").apply { isAccessible = true }.get(null) as Map<String, JsonObject>
}
