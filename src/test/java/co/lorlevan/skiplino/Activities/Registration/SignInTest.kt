/*
 * Follows the main sign-in paths end to end, from the launcher to a verified customer. Each test
 * resets state with SignInSupport.signedOut(), starts the app up to MainActivity and enters
 * sign-in from a tab. It then types a contact on the registration form and completes or checks the
 * verification screen with the code BackendStub recorded. Assertions read BackendStub's customers,
 * codes and installs, and the app's Customer.instance and AppConfiguration, to confirm both sides
 * agree. The push registration test also runs the job that sign-in schedules.
 */
package co.lorlevan.skiplino.Activities.Registration

import android.app.Activity
import android.app.job.JobScheduler
import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import androidx.core.app.JobIntentService
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.CodeHelper.LocationService
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.R
import co.lorlevan.skiplino.notification.FCMMessageHandler
import co.lorlevan.skiplino.notification.FcmRegistrationJobIntentService
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * Robolectric runs each test against a new application in the same JVM, so state kept in static
 * fields survives between tests unless SignInSupport.signedOut() resets it.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /** Signed out, the tickets tab opens registration; a Bahraini number gets a one-time code from the backend. */
    @Test
    fun ticketsTabSignsUpByMobile() {
        SignInSupport.signedOut()
        val main = SignInSupport.startMain()
        // With "BH" as the country, the form prefixes the typed number. For example, "33001122" is
        // sent as "+97333001122", the key that the later assertions look up.
        LocationService.userLocation.countryCode = "BH"
        main.findViewById<View>(R.id.tickets).performClick()
        val registration = AppTestSupport.follow(main)!!
        assertTrue(registration is RegistrationActivity)
        val verification = SignInSupport.sendCode(registration, mobile = "33001122")
        assertTrue(verification is VerificationActivity)
        // Lets pending main-looper work run once, so the verification screen has filled in its
        // prompt text before it is read.
        AppTestSupport.settle(1)
        assertTrue(AppTestSupport.visibleTexts(verification).contains("Enter the code we sent to +97333001122"))
        // Sending the code already creates the backend customer, but only as unverified;
        // verification comes later.
        assertEquals(false, SignInSupport.customer("mobile", "+97333001122")!!.get("verified").asBoolean)
        assertTrue(SignInSupport.code("mobile:+97333001122") != null)
    }

    /** A too-short number is refused with a message; the corrected number can be sent from the same, enabled button. */
    @Test
    fun rejectedNumberCanBeCorrected() {
        SignInSupport.signedOut()
        val main = SignInSupport.startMain()
        LocationService.userLocation.countryCode = "BH"
        main.findViewById<View>(R.id.tickets).performClick()
        val registration = AppTestSupport.follow(main)!!
        AppTestSupport.waitUntil { registration.findViewById<View>(R.id.mainLayout).isShown }
        // Four digits, too short for a number, so the tap below is refused with
        // enter_valid_mobile_number.
        registration.findViewById<EditText>(R.id.edMobile).setText("3312")
        registration.findViewById<View>(R.id.btnNextStep).performClick()
        SignInSupport.closeRefusal(registration, registration.getString(R.string.enter_valid_mobile_number))
        // The corrected number goes through the same form and button, which closeRefusal has
        // already checked is enabled again.
        assertTrue(SignInSupport.sendCode(registration, mobile = "33001122") is VerificationActivity)
        assertTrue(SignInSupport.code("mobile:+97333001122") != null)
    }

    /** The code by e-mail, a new one asked for when the timer ends, the new one verifies and the main screen opens signed in. */
    @Test
    fun profileSignInVerifiesResentCode() {
        SignInSupport.signedOut()
        val main = SignInSupport.startMain()
        // The profile tab needs a settle before its LoginSection is shown and can take the tap
        // that starts sign-in.
        main.findViewById<View>(R.id.profile).performClick()
        AppTestSupport.settle(1)
        main.findViewById<View>(R.id.LoginSection).performClick()
        val verification = SignInSupport.sendCode(AppTestSupport.follow(main)!!, email = "mona@example.com")
        val first = SignInSupport.code("authEmail:mona@example.com")!!
        // Advances the main looper's clock 31 seconds, so the code screen's countdown has run out
        // and btnResendCode is expected to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        val resend = verification.findViewById<View>(R.id.btnResendCode)
        assertTrue(resend.isShown)
        resend.performClick()
        // The resend is asynchronous. Waiting until the stored code differs from the first one
        // ensures the next line enters the new code, not the old one.
        AppTestSupport.waitUntil { SignInSupport.code("authEmail:mona@example.com").let { it != null && it != first } }
        SignInSupport.enterCode(verification, SignInSupport.code("authEmail:mona@example.com")!!)
        AppTestSupport.waitUntil { verification.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(verification).resultCode)
        val stored = SignInSupport.customer("authEmail", "mona@example.com")!!
        assertTrue(stored.get("emailVerified").asBoolean)
        // The app's signed-in customer must hold the token the backend stored for the verified
        // account.
        assertEquals(stored.get("token").asString, Customer.instance!!.token)
    }

    /** The token FCM gave the device is registered at first start, then again for the customer after sign-in. */
    @Test
    fun deviceIsRegisteredForPushes() {
        SignInSupport.signedOut()
        val main = SignInSupport.startMain()
        // Calls onNewToken directly, as Firebase would on first start, before anyone signs in.
        Robolectric.buildService(FCMMessageHandler::class.java).create().get().onNewToken("fcm-token-1")
        AppTestSupport.waitUntil { AppConfiguration.instance.fcmToken == "fcm-token-1" }
        // Before sign-in, the install for this token carries no customerId.
        assertFalse(SignInSupport.installs()["fcm-token-1"]!!.has("customerId"))

        // Signed out, the favorite tab opens the sign-in form, which follow() returns for
        // sendCode.
        main.findViewById<View>(R.id.favorite).performClick()
        val verification = SignInSupport.sendCode(AppTestSupport.follow(main)!!, email = "sami@example.com")
        SignInSupport.enterCode(verification, SignInSupport.code("authEmail:sami@example.com")!!)
        AppTestSupport.waitUntil { verification.isFinishing }
        // The system runs the job that sign-in queued.
        val job = main.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        assertEquals(FcmRegistrationJobIntentService::class.java.name, job.service.className)
        val service = Robolectric.buildService(FcmRegistrationJobIntentService::class.java).create().get()
        // onHandleWork is protected, so it is called by reflection. This runs the registration
        // work synchronously instead of waiting for the scheduler to start the service.
        JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
            .invoke(service, Intent(main, FcmRegistrationJobIntentService::class.java))
        val install = SignInSupport.installs()["fcm-token-1"]!!
        // After the job runs, the same install is linked to the customer's _id and e-mail.
        assertEquals(SignInSupport.customer("authEmail", "sami@example.com")!!.get("_id").asString, install.get("customerId").asString)
        assertEquals("sami@example.com", install.get("email").asString)
    }
}
