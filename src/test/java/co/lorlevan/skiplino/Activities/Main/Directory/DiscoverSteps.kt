package co.lorlevan.skiplino.Activities.Main.Directory

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.Models.Customer
import co.lorlevan.skiplino.StaticData.CategoryList
import org.robolectric.Robolectric

/**
 * The way to the discover screens under Robolectric: the app from its launcher to the main screen, and a country
 * chosen on the location screen (the toolbar's location title opens it). Without Google Play services the device
 * location never arrives, so the chosen country is what loads the categories.
 */
object DiscoverSteps {
    fun homeIn(country: String = "Bahrain"): MainActivity {
        AppTestSupport.pointAppAtBackend()
        Customer.instance = null // one signed in by an earlier test is gone from the reset backend
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (screen !is MainActivity) screen = AppTestSupport.follow(screen)!!
        screen.loadLocationFragment()
        AppTestSupport.waitUntil { find(screen, country) != null }
        click(screen, country)
        AppTestSupport.waitUntil { CategoryList.get() != null }
        AppTestSupport.settle(1)
        return screen
    }

    /** The shown text view with exactly this text (in the activity or a dialog on top), or null. */
    fun find(activity: Activity, text: String): TextView? = find(activity.window.decorView, text)
            ?: org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { find(it, text) }

    /** The shown text view with exactly this text under the given view, or null. */
    fun find(root: View, text: String): TextView? {
        fun walk(v: View): TextView? {
            if (!v.isShown) return null
            if (v is TextView && v.text.toString().trim() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        return walk(root)
    }

    /** Taps the text as a person would: the nearest clickable view that holds it. */
    fun click(activity: Activity, text: String, within: View? = null) {
        var v: View? = (if (within != null) find(within, text) else find(activity, text))
            ?: error("\"$text\" not shown: " + AppTestSupport.visibleTexts(activity))
        while (v != null && !v.isClickable) v = v.parent as? View
        checkNotNull(v) { "\"$text\" is not clickable" }.performClick()
        AppTestSupport.settle(1)
    }
}
