package co.lorlevan.skiplino.Activities.Booking

import android.graphics.Color
import android.widget.TextView
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookingRulesTest {
    /** The step after the service follows its options: a queue service asks for transport, an appointment for date and slot; changing the service replaces it. */
    @Test
    fun queueServiceAsksTransportAppointmentAsksDateAndSlot() {
        val a = BookingTestSupport.openBooking("br-gpb-seef", "q-gpb-seef-personal", "Seef Mall Branch", "Gulf Pearl Bank")
        BookingTestSupport.choose(a, 1, "Cash & Cheques")
        assertEquals(listOf(1, 2, 3), a.adapter.steps.map { it.ID })
        BookingTestSupport.step(a, 1).ll_parent.performClick()
        AppTestSupport.settle(1)
        BookingTestSupport.choose(a, 1, "Account Opening")
        assertEquals(listOf(1, 2, 7), a.adapter.steps.map { it.ID })
    }

    /** A required text field left empty stops the wizard before the server check; nothing moves on to submit. */
    @Test
    fun requiredCustomFieldBlocksTheNextStep() {
        val a = BookingTestSupport.openBooking("br-gpb-seef", "q-gpb-seef-personal", "Seef Mall Branch", "Gulf Pearl Bank")
        BookingTestSupport.choose(a, 1, "Account Opening")
        BookingTestSupport.pickFirstFreeDay(a, 2)
        val fields = BookingTestSupport.step(a, 3).recyclerView
        BookingTestSupport.shown(fields, R.id.btn_nextStep).performClick()
        AppTestSupport.settle(2)
        assertEquals(listOf(1, 2, 7, 6), a.adapter.steps.map { it.ID })
        assertEquals(Color.RED, (BookingTestSupport.shown(fields, R.id.description) as TextView).currentTextColor)
    }
}
