/*
 * Checks three pieces of branch and company logic in isolation: the working-hours test in
 * DateUtils and TimingGroup, distance formatting in UnitUtils, and the list in the channels dialog
 * from Dialogs. The dialog test renders each row through the dialog's adapter with getView and
 * compares the row texts and the resource ids behind the row icons.
 */
package co.lorlevan.skiplino.Activities.Company

import android.app.Activity
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.utils.DateUtils
import co.lorlevan.skiplino.CodeHelper.utils.unit.UnitUtils
import co.lorlevan.skiplino.Dialogs.Dialogs
import co.lorlevan.skiplino.Models.Company
import co.lorlevan.skiplino.Models.TimingGroup
import co.lorlevan.skiplino.R
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The rules under the branch and company screens: open or closed by working hours, distance units, the "+N" channels list. */
@RunWith(RobolectricTestRunner::class)
class BranchRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun openOrClosedByWorkingHours() {
        // The start is inclusive and the end exclusive, so 08:00 counts as inside and 17:00 as
        // outside; when the start is later than the end the window wraps past midnight, so 03:00
        // lies inside 22:00 to 06:00 and 12:00 does not.
        assertTrue(DateUtils.isTimeBetweenTwoTime("08:00:00", "17:00:00", "08:00:00"))
        assertTrue(DateUtils.isTimeBetweenTwoTime("08:00:00", "17:00:00", "12:00:00"))
        assertFalse(DateUtils.isTimeBetweenTwoTime("08:00:00", "17:00:00", "17:00:00"))
        assertFalse(DateUtils.isTimeBetweenTwoTime("08:00:00", "17:00:00", "07:59:00"))
        assertTrue(DateUtils.isTimeBetweenTwoTime("22:00:00", "06:00:00", "03:00:00"))
        assertFalse(DateUtils.isTimeBetweenTwoTime("22:00:00", "06:00:00", "12:00:00"))
        // Every day has an empty list of periods, so isItWorkingHour is false whatever the current
        // time.
        val noHours = Constants.gson.fromJson("""{"workingTime":{"Sunday":[],"Monday":[],"Tuesday":[],"Wednesday":[],
            "Thursday":[],"Friday":[],"Saturday":[]}}""", TimingGroup::class.java)
        assertFalse(noHours.workingTime!!.isItWorkingHour())
    }

    @Test
    fun distanceUnits() {
        val units = UnitUtils.getInstance()
        // Read against the expected texts, the input is in metres and the shown number is whole:
        // 2400 m is 2.4 km shown as 2, 3300 m about 2.05 miles shown as 2, 100 m about 328.08 feet
        // shown as 328.
        assertEquals("850 " + app.getString(R.string.metre), units.convertWithFormat(app, 850.0, 402, 402))
        assertEquals("2 " + app.getString(R.string.kilometre), units.convertWithFormat(app, 2400.0, 402, 400))
        assertEquals("2 " + app.getString(R.string.mile), units.convertWithFormat(app, 3300.0, 402, 401))
        assertEquals("328 " + app.getString(R.string.feet), units.convertWithFormat(app, 100.0, 402, 408))
    }

    /** The "+N" channels dialog: e-mail first, no phone, no inactive or empty channel, each row with its icon. */
    @Test
    fun channelsDialogListsActiveChannels() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The six channels cover each exclusion: the phone, an inactive channel and one with an
        // empty value must all be dropped.
        val channels: ArrayList<Company.Channel> = Constants.gson.fromJson("""[
            {"name":"phone","value":"+97317000100","active":true},
            {"name":"facebook","value":"https://facebook.example/gpb","active":true},
            {"name":"twitter","value":"https://twitter.example/gpb","active":false},
            {"name":"instagram","value":"","active":true},
            {"name":"email","value":"care@gulfpearl.example","active":true},
            {"name":"youtube","value":"https://youtube.example/gpb","active":true}]""",
            object : TypeToken<ArrayList<Company.Channel>>() {}.type)
        Dialogs(activity).CompanyChannels(channels)
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.recycler_view)
        val names = (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.name).text.toString()
        }
        // E-mail moves to the front while the remaining channels keep their input order.
        assertEquals(listOf("Email", "Facebook", "Youtube"), names)
        val icons = (0 until list.adapter.count).map {
            // createdFromResId ties each row's drawable to the resource it was loaded from.
            shadowOf(list.adapter.getView(it, null, list).findViewById<ImageView>(R.id.image).drawable).createdFromResId
        }
        assertEquals(listOf(R.drawable.ic_email, R.drawable.ic_facebook, R.drawable.ic_youtube), icons)
    }
}
