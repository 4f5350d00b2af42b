/*
 * Signs a customer in through the stubbed backend, starts the app and works the profile tab:
 * editing and deleting the account, logout with its ticket warning, language and distance
 * settings, links, developer tools and payments. Spinner choices go through select(), which idles
 * the main looper so posted selection callbacks run. Dialogs are driven through ShadowDialog's
 * latest dialog. Steps that end in a restart are wrapped in SignInSupport.withoutProcessExit so
 * the test can follow to the next activity. The logout test restores the seed it changes in a
 * finally block, and the developer-tools test clears the single-company id it sets.
 */
package co.lorlevan.skiplino.Activities.Main.Profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import co.lorlevan.skiplino.Activities.Booking.BookingActivity
import co.lorlevan.skiplino.Activities.Company.CompanyActivity
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.Activities.Payments.PaymentHistoryActivity
import co.lorlevan.skiplino.Activities.Registration.SignInSupport
import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.CodeHelper.DataStoreHelper
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.StaticData.ActiveTicketList
import co.lorlevan.skiplino.StaticData.SingleCompanyMode
import com.google.gson.JsonParser
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * The number under which the tests look up the stored customer record after signing in; it has
     * to match the number TicketsBackend.signIn registers, or the lookups below fail on !!.
     */
    private val mobile = "+97333001122"

    /** Signed in (as registration leaves the phone), the app started and the profile tab open. */
    private fun profile(): MainActivity {
        // Signing out first means the sign-in below starts with no stored customer.
        SignInSupport.signedOut()
        TicketsBackend.signIn()
        val main = SignInSupport.startMain()
        main.findViewById<View>(R.id.profile).performClick()
        AppTestSupport.settle(1)
        return main
    }

    /**
     * Clicks a view by id inside the most recently shown dialog; if the dialog has no such view,
     * the click throws.
     */
    private fun dialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    private fun select(spinner: Spinner, position: Int) {
        spinner.setSelection(position)
        // Spinner selection listeners run from a posted callback, so the main looper is advanced
        // 100 ms after setSelection.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
    }

    /** Name and picture edited; the backend keeps both and the screen closes. */
    @Test
    fun editProfile() {
        val main = profile()
        main.findViewById<View>(R.id.editProfile).performClick()
        // follow returns the activity that the profile's button started; the type check below
        // confirms it is the edit screen.
        val edit = AppTestSupport.follow(main)!!
        assertTrue(edit is EditProfileActivity)
        edit.findViewById<EditText>(R.id.name).setText("Huda Ali")
        edit.findViewById<View>(R.id.change_photo).performClick()
        val pick = shadowOf(edit).nextStartedActivityForResult.intent
        // The picker is whatever activity the edit screen started for a result, built from the
        // class named in that intent.
        val picker = Robolectric.buildActivity(Class.forName(pick.component!!.className).asSubclass(Activity::class.java), pick).setup().get()
        val photo = File(edit.cacheDir, "me.jpg")
        // A small real JPEG in the cache dir gives the picker a readable file to hand back.
        FileOutputStream(photo).use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The picker's own request is answered with the file's URI.
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The picker's result code and data are passed back to the edit screen under its original
        // request intent.
        shadowOf(edit).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        edit.findViewById<View>(R.id.save).performClick()
        // The stored record is read only once the edit screen is finishing after the save.
        AppTestSupport.waitUntil { edit.isFinishing }
        val stored = SignInSupport.customer("mobile", mobile)!!
        assertEquals("Huda Ali", stored.get("name").asString)
        // The "file" entry shows the picture reached the stored record along with the name.
        assertTrue(stored.has("file"))
        assertEquals("Huda Ali", Customer.instance!!.name)
    }

    /** Delete confirmed; the backend forgets the customer and the main screen says so. */
    @Test
    fun deleteAccount() {
        val main = profile()
        main.findViewById<View>(R.id.editProfile).performClick()
        val edit = AppTestSupport.follow(main)!!
        edit.findViewById<View>(R.id.btn_delete_account).performClick()
        // The wrapper keeps the restart that follows the confirmed deletion from exiting the
        // process, so the test can follow to the next screen.
        val next = SignInSupport.withoutProcessExit {
            dialogButton(R.id.btn_ok)
            AppTestSupport.follow(edit)!!
        }
        // Null means the backend no longer holds a customer under that number.
        assertNull(SignInSupport.customer("mobile", mobile))
        assertTrue(next is MainActivity)
        AppTestSupport.settle(1)
        assertTrue(AppTestSupport.visibleTexts(next).contains(next.getString(R.string.delete_successful_msg)))
    }

    /** Logout warns about the ticket that logging out cancels, then clears the stored customer and restarts. */
    @Test
    fun logoutWarnsAboutTickets() {
        val tickets = SignInSupport.seed().getAsJsonObject("appConfig").getAsJsonObject("customer").getAsJsonObject("tickets")
        val before = tickets.get("cancel_on_login")
        try {
            // Turns on cancel_on_login for the branch the ticket below is booked at, so logging
            // out is expected to name that ticket in its warning.
            tickets.add("cancel_on_login", JsonParser.parseString("{\"active\":true,\"branchesIds\":[\"br-gpb-seef\"]}"))
            SignInSupport.signedOut()
            TicketsBackend.signIn()
            val ticket = TicketsBackend.book("sv-gpb-seef-cash").get("ticketNumber").asString
            val main = SignInSupport.startMain()
            // The logout warning is checked against the active ticket, so the ticket list must be
            // loaded first.
            AppTestSupport.waitUntil { ActiveTicketList.get()?.size == 1 }
            main.findViewById<View>(R.id.profile).performClick()
            AppTestSupport.settle(1)
            main.findViewById<View>(R.id.Logout).performClick()
            // Matched by containment because the warning carries the ticket number inside other
            // wording.
            assertTrue(AppTestSupport.visibleTexts(main).any { it.contains(ticket) })
            val next = SignInSupport.withoutProcessExit {
                dialogButton(R.id.btn_ok)
                AppTestSupport.follow(main)!!
            }
            assertTrue(next is SplashActivity)
            assertNull(Customer.instance)
            // The user saved in DataStore is read synchronously with runBlocking; null shows that
            // logout cleared the saved data as well as the in-memory Customer.
            assertNull(runBlocking { DataStoreHelper.getDataStore().getUser(main).first() })
        } finally {
            // Puts the original value back even if an assertion fails, because the seed is static
            // and shared with later tests.
            tickets.add("cancel_on_login", before)
        }
    }

    /** Arabic chosen restarts the app through the splash in Arabic, right to left; the system language brings English back; miles chosen is kept. */
    @Test
    fun languageAndDistanceUnit() {
        val main = profile()
        // Position 1 of the distance spinner selects miles, as isMiles confirms.
        select(main.findViewById(R.id.DistancesType), 1)
        AppTestSupport.settle(1)
        assertTrue(AppConfiguration.instance.isMiles)
        // Position 2 of the language spinner is Arabic; choosing it starts the splash screen
        // again.
        select(main.findViewById(R.id.LanguageSpinner), 2)
        val splash = AppTestSupport.follow(main)!!
        assertTrue(splash is SplashActivity)
        assertEquals("ar", AppConfiguration.instance.language)
        val arabic = restartedProfile(splash)
        val texts = AppTestSupport.visibleTexts(arabic)
        assertTrue(texts.toString(), texts.containsAll(listOf("الرئيسية", "التذاكر", "الملف الشخصي", "اللغة", "وحدة المسافة")))
        // The RTL layout direction on the restarted screen shows the locale change reached layout,
        // not only the texts.
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.window.decorView.layoutDirection)

        // Position 0 is the system language; language becomes null rather than a language code.
        select(arabic.findViewById(R.id.LanguageSpinner), 0)
        val english = restartedProfile(AppTestSupport.follow(arabic)!!)
        assertNull(AppConfiguration.instance.language)
        assertEquals("12", String.format("%d", 12)) // numbers formatted with the default locale, no longer in Arabic digits
        assertTrue(AppTestSupport.visibleTexts(english).containsAll(listOf("Home", "Tickets", "Profile", "Language")))
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.window.decorView.layoutDirection)
    }

    /** The restart's splash leads to the main screen; its profile tab opened. */
    private fun restartedProfile(splash: Activity): MainActivity {
        // Follows the restart from the given splash screen until the main screen, then opens its
        // profile tab.
        var screen = splash
        while (screen !is MainActivity) screen = AppTestSupport.follow(screen)!!
        AppTestSupport.settle(1)
        screen.findViewById<View>(R.id.profile).performClick()
        AppTestSupport.settle(1)
        return screen
    }

    /** Terms and privacy open their pages; contact support looks for an e-mail app. */
    @Test
    fun termsPrivacyAndContact() {
        val main = profile()
        main.findViewById<View>(R.id.TermsandConditions).performClick()
        // Each link shows up as a started intent whose data string is checked without launching
        // anything.
        assertEquals("https://www.company.example/terms", shadowOf(main).nextStartedActivity.dataString)
        main.findViewById<View>(R.id.PrivacyPolicy).performClick()
        assertEquals("https://www.company.example/policy", shadowOf(main).nextStartedActivity.dataString)
        // No e-mail app is installed on this host: contact support says so.
        main.findViewById<View>(R.id.contactUs).performClick()
        assertTrue(AppTestSupport.visibleTexts(main).contains(main.getString(R.string.contact_us_msg)))
    }

    /** A developer's test branch and sandbox company, booking by branch id, single-company mode and a custom backend URL. */
    @Test
    fun developerTools() {
        SignInSupport.signedOut()
        TicketsBackend.signIn()
        // The dev and sandbox objects are added to the stored record before launch, so the profile
        // shows the branch and company spinners with one entry each.
        SignInSupport.customer("mobile", mobile)!!.apply {
            add("dev", JsonParser.parseString("{\"active\":true,\"branches\":[{\"id\":\"br-gpb-seef\",\"name\":\"GPB Seef\"}]}"))
            add("sandbox", JsonParser.parseString("{\"active\":true,\"companies\":[{\"id\":\"co-nakhla\",\"name\":\"Nakhla\"}]}"))
        }
        val main = SignInSupport.startMain()
        main.findViewById<View>(R.id.profile).performClick()
        AppTestSupport.settle(1)
        // Position 1 selects the one branch added above, and the app starts booking for it.
        select(main.findViewById(R.id.BranchListSpinner), 1)
        AppTestSupport.settle(1)
        shadowOf(main).nextStartedActivity.let {
            assertEquals(BookingActivity::class.java.name, it.component!!.className)
            assertEquals("br-gpb-seef", it.getStringExtra("BranchID"))
        }
        select(main.findViewById(R.id.CompaniesSpinner), 1)
        AppTestSupport.settle(1)
        shadowOf(main).nextStartedActivity.let {
            assertEquals(CompanyActivity::class.java.name, it.component!!.className)
            assertEquals("co-nakhla", it.getStringExtra("CompanyID"))
        }
        main.findViewById<View>(R.id.CustomBooking).performClick()
        // The custom-booking dialog takes a typed branch id and passes it on as the BranchID
        // extra.
        dialogText().setText("br-nakhla-city")
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        AppTestSupport.settle(1)
        assertEquals("br-nakhla-city", shadowOf(main).nextStartedActivity.getStringExtra("BranchID"))
        // Single-company mode stores the typed company id in static state and restarts through the
        // splash screen.
        main.findViewById<View>(R.id.singleCompanyMode).performClick()
        dialogText().setText("co-salam")
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        AppTestSupport.settle(1)
        assertEquals("co-salam", SingleCompanyMode.CompanyID)
        assertEquals(SplashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Cleared here because SingleCompanyMode is static and would keep later steps and tests in
        // single-company mode.
        SingleCompanyMode.CompanyID = null
        // The environment switch: a custom URL must start with http and end with "/"; a good one is kept and the app restarts.
        select(main.findViewById(R.id.EnvironmentType), 5)
        dialogText().setText("10.0.0.1:8080")
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // Idled so the posted toast is recorded before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("User Error: Ip Address not started with http or not end with /", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // The environment in force after the rejected entry.
        val url = AppConfiguration.instance.environment
        // A spinner fires only when its selection changes, so selecting 0 and then 5 reopens the
        // custom-URL dialog; the environment is expected to be unchanged by that round trip.
        select(main.findViewById(R.id.EnvironmentType), 0)
        select(main.findViewById(R.id.EnvironmentType), 5)
        assertEquals(url, AppConfiguration.instance.environment)
        // Starts with http and ends with "/", so it passes the check.
        dialogText().setText("http://127.0.0.1:9/")
        val next = SignInSupport.withoutProcessExit {
            (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
            AppTestSupport.follow(main)
        }
        // The class is compared exactly, so a subclass of the splash screen would not pass.
        assertEquals(SplashActivity::class.java, next!!.javaClass)
        assertEquals("http://127.0.0.1:9/", AppConfiguration.instance.environment)
    }

    /** "my payments" opens the payment history. */
    @Test
    fun myPayments() {
        val main = profile()
        main.findViewById<View>(R.id.myPayments).performClick()
        assertTrue(AppTestSupport.follow(main) is PaymentHistoryActivity)
    }

    companion object {
        /**
         * Returns the first EditText found depth first in the latest dialog, and throws if the
         * dialog has none.
         */
        fun dialogText(): EditText = find(ShadowDialog.getLatestDialog().window!!.decorView)!!

        /**
         * Searches depth first and, unlike DiscoverSteps.find, ignores whether views are shown.
         */
        private fun find(v: View): EditText? {
            if (v is EditText) return v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
    }
}
