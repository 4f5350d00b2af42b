package co.lorlevan.skiplino.Activities.Registration

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.R
import androidx.core.app.JobIntentService
import co.lorlevan.skiplino.CodeHelper.DataStoreHelper
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.Models.AppConfiguration
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Proxy
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertTrue
import stubs.backend.BackendStub

/**
 * The user's and the outside world's side of signing in: the app started from its launcher, the one-time code as the
 * backend stand-in sent it (by SMS or e-mail on a phone), what the backend holds, and the process end that the app asks
 * for on logout and restarts (a phone starts a new process; here the test goes on in this one).
 */
object SignInSupport {
    /** The backend stand-in with fresh data and no customer stored on the phone (a signed-out user). */
    fun signedOut() {
        AppConfiguration.instance.language = null
        AppConfiguration.instance.isMiles = false
        AppTestSupport.pointAppAtBackend()
        Customer.instance = null
        // Spinners tell their listener which row view was picked, as on a phone (Robolectric's default passes none).
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        runBlocking { DataStoreHelper.getDataStore().removeCustomer(RuntimeEnvironment.getApplication()) }
        // JobIntentService keeps the job scheduler of the first app it ran in; this process hosts a new app per test.
        (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    fun startMain(): MainActivity {
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (screen !is MainActivity) screen = AppTestSupport.follow(screen)!!
        AppTestSupport.settle(2)
        return screen
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> backend(field: String): T = BackendStub::class.java.getDeclaredField(field).apply { isAccessible = true }.get(null) as T

    /** The code the backend sent to "mobile:+973..." or "authEmail:a@b.c". */
    fun code(key: String): String? = backend<Map<String, Array<String>>>("codes")[key]?.get(0)

    fun customers(): Map<String, JsonObject> = backend("customers")

    fun customer(key: String, value: String): JsonObject? = customers().values.firstOrNull { it.get(key)?.asString == value }

    fun installs(): Map<String, JsonObject> = backend("installs")

    fun seed(): JsonObject = backend("seed")

    /** Makes the backend answer one route with the given outcome, as a server that refuses would; returns the old handler. */
    fun answer(route: String, code: Int, msg: String): Any? {
        val routes = backend<MutableMap<String, Any>>("routes")
        val handler = Class.forName("stubs.backend.BackendStub\$Handler")
        val out = Class.forName("stubs.backend.BackendStub\$Out").declaredConstructors[0].apply { isAccessible = true }
        return routes.put(route, Proxy.newProxyInstance(handler.classLoader, arrayOf(handler)) { _, _, _ -> out.newInstance(code, msg, null as JsonElement?) })
    }

    fun restore(route: String, handler: Any?) { backend<MutableMap<String, Any>>("routes")[route] = handler!! }

    /** Registration's form: types the contact and sends; returns the verification screen the app opens. */
    fun sendCode(registration: Activity, email: String? = null, mobile: String? = null): Activity {
        AppTestSupport.waitUntil { registration.findViewById<View>(R.id.mainLayout).isShown }
        if (email != null) {
            if (!registration.findViewById<View>(R.id.llEmail).isShown) registration.findViewById<View>(R.id.useInstead).performClick()
            registration.findViewById<EditText>(R.id.edEmail).setText(email)
        } else {
            registration.findViewById<EditText>(R.id.edMobile).setText(mobile)
        }
        registration.findViewById<View>(R.id.btnNextStep).performClick()
        return AppTestSupport.follow(registration)!!
    }

    /** Waits for the form's refusal [message], checks that "Send code" is enabled again (a tap on a disabled button does nothing) and closes the message. */
    fun closeRefusal(registration: Activity, message: String) {
        AppTestSupport.waitUntil { AppTestSupport.visibleTexts(registration).contains(message) }
        assertTrue(registration.findViewById<View>(R.id.btnNextStep).isEnabled)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel).performClick()
    }

    fun enterCode(verification: Activity, code: String) {
        verification.findViewById<EditText>(R.id.edPinCode).setText(code)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The process end the app asks for (System.exit) is turned into an exception while [block] runs. */
    fun <T> withoutProcessExit(block: () -> T): T {
        val before = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkPermission(perm: java.security.Permission?, context: Any?) {}
            override fun checkExit(status: Int) { throw SecurityException("process exit $status") }
        })
        try { return block() } finally { System.setSecurityManager(before) }
    }
}
