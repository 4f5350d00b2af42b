package co.lorlevan.skiplino.Activities.Main.Profile

import android.app.AlertDialog
import android.view.View
import android.widget.Spinner
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.Activities.Registration.SignInSupport
import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.CodeHelper.utils.unit.UnitUtils
import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileRulesTest {
    /** Distances in metres as the branch lists show them: kilometres or metres, miles or feet. */
    @Test
    fun distanceConversion() {
        val c = RuntimeEnvironment.getApplication()
        val u = UnitUtils.getInstance()
        assertEquals("3 km", u.convertWithFormat(c, 3000.0, 402, 400))
        assertEquals("5 mi", u.convertWithFormat(c, 8047.0, 402, 401))
        assertEquals("1640 ft", u.convertWithFormat(c, 500.0, 402, 408))
    }

    /** The custom environment takes only an http URL ending in "/", is kept, and restarts the app on it. */
    @Test
    fun customEnvironmentUrl() {
        SignInSupport.signedOut()
        TicketsBackend.signIn()
        SignInSupport.customer("mobile", "+97333001122")!!.add("dev", com.google.gson.JsonParser.parseString("{\"active\":true,\"branches\":[{\"id\":\"br-gpb-seef\",\"name\":\"GPB Seef\"}]}"))
        val main = SignInSupport.startMain()
        main.findViewById<View>(R.id.profile).performClick()
        AppTestSupport.settle(1)
        val url = AppConfiguration.instance.environment
        main.findViewById<Spinner>(R.id.EnvironmentType).setSelection(5)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        println("ENV " + AppTestSupport.visibleTexts(main) + " " + main.findViewById<Spinner>(R.id.EnvironmentType).let { "" + it.isShown + it.width + it.selectedItemPosition + it.selectedView + it.onItemSelectedListener })
        ProfileTest.dialogText().setText("10.0.0.1:8080")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("User Error: Ip Address not started with http or not end with /", ShadowToast.getTextOfLatestToast())
        assertEquals(url, AppConfiguration.instance.environment)
        ProfileTest.dialogText().setText("http://127.0.0.1:9/")
        val next = SignInSupport.withoutProcessExit {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            AppTestSupport.follow(main)
        }
        assertEquals(SplashActivity::class.java, next!!.javaClass)
        assertEquals("http://127.0.0.1:9/", AppConfiguration.instance.environment)
    }
}
