package co.lorlevan.skiplino.Activities.Main.Directory

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import co.lorlevan.skiplino.Activities.Company.BranchActivity
import co.lorlevan.skiplino.Activities.Main.Map.MapActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.R
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The map of branches, opened from the toolbar once the categories are loaded. */
@RunWith(RobolectricTestRunner::class)
class MapJobTest {
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The toolbar's map shows the branches; a tap on a branch's marker shows its card, the card opens the branch. */
    @Test
    fun mapMarkerCardOpensBranch() {
        val main = DiscoverSteps.homeIn()
        // The map item shows only where Google Play services are installed; its action is the toolbar's own.
        main.toolbar!!.toolbar.menu.performIdentifierAction(R.id.map, 0)
        val map = AppTestSupport.follow(main) as MapActivity
        // The map polls every 100 ms for its markers: the clock moves on while the test waits.
        AppTestSupport.waitUntil { later(100); map.mapView.visibility == View.VISIBLE }
        // Clustering and drawing run on background threads that hand their markers to the main thread.
        val markers = { map.mClusterManager.markerCollection.markers + map.mClusterManager.clusterMarkerCollection.markers }
        AppTestSupport.waitUntil { later(100); markers().isNotEmpty() }
        // Taps the marker nearest the branch: a cluster zooms the map in, until the branch's own marker shows its card.
        val seef = LatLng(26.2326, 50.5381)
        for (i in 0 until 6) {
            val near = markers().minByOrNull { Math.hypot(it.position.latitude - seef.latitude, it.position.longitude - seef.longitude) }!!
            val p = map.map.projection.toScreenLocation(near.position)
            val t = SystemClock.uptimeMillis()
            map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x.toFloat(), p.y.toFloat(), 0))
            map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x.toFloat(), p.y.toFloat(), 0))
            val shown = runCatching { AppTestSupport.waitUntil(3) { later(100); DiscoverSteps.find(map, "Seef Mall Branch") != null } }
            if (shown.isSuccess) break
        }
        DiscoverSteps.click(map, "Seef Mall Branch")
        val branch = AppTestSupport.follow(map) as BranchActivity
        assertEquals("br-gpb-seef", branch.intent.getStringExtra("BranchID"))
    }
}
