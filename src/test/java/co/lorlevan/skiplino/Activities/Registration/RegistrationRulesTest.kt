/*
 * Covers the registration form's refusals and choices, checked from the screens a user sees. Each
 * test first calls SignInSupport.signedOut() to reset the backend and drop any stored customer,
 * then reaches RegistrationActivity by tapping the tickets tab on the main screen. The tests drive
 * the form and the verification screen, then read the codes, customers and installs that
 * BackendStub recorded to check what the app sent. Waits poll until asynchronous backend answers
 * reach the views.
 */
package co.lorlevan.skiplino.Activities.Registration

import android.view.View
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.CodeHelper.LocationService
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.notification.FCMMessageHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegistrationRulesTest {
    /**
     * Starts the app from its splash screen up to MainActivity. Tapping tickets while signed out
     * starts registration, and AppTestSupport.follow builds that next activity, so the cast fails
     * if another screen opens.
     */
    private fun registration(): RegistrationActivity {
        val main = SignInSupport.startMain()
        main.findViewById<View>(R.id.tickets).performClick()
        return AppTestSupport.follow(main) as RegistrationActivity
    }

    /** A wrong code is refused with a message; the screen stays for another try and the account stays unverified. */
    @Test
    fun wrongCodeIsRefused() {
        SignInSupport.signedOut()
        // sendCode returns the activity the form opened, here the verification screen that the
        // later steps type into.
        val verification = SignInSupport.sendCode(registration(), email = "wrong@example.com")
        val code = SignInSupport.code("authEmail:wrong@example.com")!!
        // Picks a code that cannot match the one sent. If the real code is "1111", "2222" is
        // entered; otherwise "1111" is entered.
        SignInSupport.enterCode(verification, if (code == "1111") "2222" else "1111")
        AppTestSupport.waitUntil { AppTestSupport.visibleTexts(verification).contains(verification.getString(R.string.invalid_validation_code)) }
        assertFalse(verification.isFinishing)
        // The customer record exists because sending the code created it, so the `!!` holds;
        // refusal must leave its emailVerified flag false.
        assertFalse(SignInSupport.customer("authEmail", "wrong@example.com")!!.get("emailVerified").asBoolean)
    }

    /** A 409 from register-v3 shows the server's own message. */
    @Test
    fun conflictOnRegisterShowsServerMessage() {
        SignInSupport.signedOut()
        // Replaces the handler of the register-v3 route so it answers 409 with this text, and
        // keeps the previous handler. The routes live in a static field of BackendStub, so the
        // finally block must put it back or later tests in this process would get the 409 too.
        val old = SignInSupport.answer("POST customers/register-v3", 409, "This e-mail is used by another account.")
        try {
            val registration = registration()
            AppTestSupport.waitUntil { registration.findViewById<View>(R.id.mainLayout).isShown }
            // The form opens on mobile by default, so useInstead switches it to the e-mail field
            // before the address is typed.
            registration.findViewById<View>(R.id.useInstead).performClick()
            registration.findViewById<android.widget.EditText>(R.id.edEmail).setText("taken@example.com")
            registration.findViewById<View>(R.id.btnNextStep).performClick()
            AppTestSupport.waitUntil { AppTestSupport.visibleTexts(registration).contains("This e-mail is used by another account.") }
            // No next started activity means the conflict kept the user on the form and no
            // verification screen opened.
            assertEquals(null, shadowOf(registration).nextStartedActivity)
        } finally {
            SignInSupport.restore("POST customers/register-v3", old)
        }
    }

    /** An empty e-mail is refused with a message; the e-mail typed afterwards is sent from the enabled button. */
    @Test
    fun emptyEmailCanBeCorrected() {
        SignInSupport.signedOut()
        val registration = registration()
        AppTestSupport.waitUntil { registration.findViewById<View>(R.id.mainLayout).isShown }
        registration.findViewById<View>(R.id.useInstead).performClick()
        // The e-mail field is still empty at this tap, which triggers the enter_valid_email
        // refusal.
        registration.findViewById<View>(R.id.btnNextStep).performClick()
        SignInSupport.closeRefusal(registration, registration.getString(R.string.enter_valid_email))
        // sendCode reuses the same form, types the new address and taps btnNextStep again; a
        // verification screen proves the button was not left disabled after the refusal.
        assertTrue(SignInSupport.sendCode(registration, email = "late@example.com") is VerificationActivity)
    }

    /** The verification config of the user's country decides the first form: e-mail in the UAE, mobile by default. */
    @Test
    fun countryConfigChoosesEmailFirst() {
        SignInSupport.signedOut()
        val main = SignInSupport.startMain()
        // The country is set after the main screen starts but before the tap, so registration
        // reads "AE" when it picks the first form.
        LocationService.userLocation.countryCode = "AE"
        main.findViewById<View>(R.id.tickets).performClick()
        val registration = AppTestSupport.follow(main)!!
        AppTestSupport.waitUntil { registration.findViewById<View>(R.id.mainLayout).isShown }
        assertTrue(registration.findViewById<View>(R.id.edEmail).isShown)
        assertFalse(registration.findViewById<View>(R.id.edMobile).isShown)
        // The switch label offers mobile, so with e-mail shown first, the alternative is mobile.
        assertTrue(AppTestSupport.visibleTexts(registration).contains(registration.getString(R.string.use_mobile_instead)))
    }

    /** "Use another method" on the code screen returns to the form on the other contact, without the switch. */
    @Test
    fun changeMethodAsksForTheOtherContact() {
        SignInSupport.signedOut()
        // Bahrain is set before registration starts, so the form opens on mobile, and sendCode
        // types the number there.
        LocationService.userLocation.countryCode = "BH"
        val registration = registration()
        val verification = SignInSupport.sendCode(registration, mobile = "33004455")
        verification.findViewById<View>(R.id.changeMethod).performClick()
        assertTrue(verification.isFinishing)
        // Hands the verification screen's result code to registration as the result of the
        // activity it started. Robolectric does not pass results between activities by itself, so
        // without this registration would never react to the change of method.
        shadowOf(registration).receiveResult(shadowOf(registration).nextStartedActivityForResult.intent, shadowOf(verification).resultCode, null)
        assertTrue(registration.findViewById<View>(R.id.edEmail).isShown)
        // After the change of method, useInstead is hidden, so the user cannot switch back to the
        // contact that was just tried.
        assertFalse(registration.findViewById<View>(R.id.useInstead).isShown)
    }

    /** A refreshed FCM token of a customer signed in by e-mail is registered with that e-mail. */
    @Test
    fun tokenRefreshOfEmailCustomer() {
        SignInSupport.signedOut()
        val verification = SignInSupport.sendCode(registration(), email = "lina@example.com")
        SignInSupport.enterCode(verification, SignInSupport.code("authEmail:lina@example.com")!!)
        AppTestSupport.waitUntil { verification.isFinishing }
        // Calls onNewToken on a built FCMMessageHandler directly, as Firebase would after a token
        // refresh.
        Robolectric.buildService(FCMMessageHandler::class.java).create().get().onNewToken("fcm-token-2")
        // The token reaching AppConfiguration marks the end of the app's asynchronous handling.
        // The install record keyed by the new token is then expected to carry the signed-in
        // customer's e-mail.
        AppTestSupport.waitUntil { AppConfiguration.instance.fcmToken == "fcm-token-2" }
        assertEquals("lina@example.com", SignInSupport.installs()["fcm-token-2"]!!.get("email").asString)
    }
}
