package co.lorlevan.skiplino

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.lorlevan.skiplino.CodeHelper.DataStoreHelper
import co.lorlevan.skiplino.Models.AppConfiguration
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendStub

/**
 * What the phone and its user do around the app under Robolectric: the backend stand-in on loopback, the saved
 * environment setting that points the app at it, the main looper turning while the network answers, and the
 * activities the app starts.
 */
object AppTestSupport {
    /** Starts the backend stand-in (fresh data) and saves its URL as the app's environment, as the developer tools do. */
    fun pointAppAtBackend(firstLaunch: Boolean = false): String {
        BackendStub.start(0)
        BackendStub.reset()
        val url = BackendStub.baseUrl()
        AppConfiguration.instance.environment = url
        AppConfiguration.instance.isFirstTimeLaunch = firstLaunch
        runBlocking { DataStoreHelper.getDataStore().storeConfiguration(RuntimeEnvironment.getApplication()) }
        return url
    }

    /** Turns the main looper until the condition holds (network callbacks arrive meanwhile); fails after the timeout. */
    fun waitUntil(seconds: Int = 15, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $seconds s" }
            Thread.sleep(20)
        }
    }

    /** Turns the main looper for a while, so that answers from the network reach the screen. */
    fun settle(seconds: Int) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The activity that [from] started next, created and resumed as the system would; null if none within the timeout. */
    fun follow(from: Activity, seconds: Int = 15): Activity? {
        var next: Intent? = null
        try {
            waitUntil(seconds) { shadowOf(from).nextStartedActivity.also { next = it } != null }
        } catch (e: IllegalStateException) {
            return null
        }
        val cls = Class.forName(next!!.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /** The texts a person sees: the activity's shown text views, then those of a dialog on top. */
    fun visibleTexts(activity: Activity): List<String> {
        val texts = ArrayList<String>()
        collect(activity.window.decorView, texts)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { collect(it, texts) }
        return texts
    }

    private fun collect(view: View, into: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) into.add(view.text.toString().trim())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), into)
    }
}
