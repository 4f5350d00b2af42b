package co.lorlevan.skiplino.Activities.Main.Profile

import co.lorlevan.skiplino.CodeHelper.utils.unit.UnitUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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
}
