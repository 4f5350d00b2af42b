package co.lorlevan.skiplino.Activities.Booking

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BookingExploreTest {
    @Test
    fun explore() {
        AppTestSupport.pointAppAtBackend()
        TicketsBackend.signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), BookingActivity::class.java)
            .putExtra("Source", "company").putExtra("BranchID", "br-gpb-seef").putExtra("QueueID", "q-gpb-seef-personal")
            .putExtra("BranchName", "Seef Mall Branch").putExtra("CompanyName", "Gulf Pearl Bank").putExtra("CompanyLogo", "")
        val a = Robolectric.buildActivity(BookingActivity::class.java, intent).setup().get()
        AppTestSupport.settle(3)
        println("STAGE1 " + AppTestSupport.visibleTexts(a))
        val rv = a.findViewById<RecyclerView>(co.lorlevan.skiplino.R.id.recycler_view)
        println("steps " + a.adapter?.steps?.map { it.ID })
    }
}
