/*
 * Covers paying for a priced ticket and the payment history. The first test taps the ticket
 * screen's pay button and lets PaymentPageActivity load the payment URL. browse then plays the
 * browser's redirect into the WebView client, and the page and ticket screen must report the
 * ticket as paid. The second test pays directly over HTTP, then walks from the profile through the
 * payment list to the receipt and its shared image. The backend's payment state is read straight
 * from BackendStub through ticketPayment.
 */
package co.lorlevan.skiplino.Activities.Payments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketActivity.TicketActivity
import co.lorlevan.skiplino.Activities.Main.Tickets.TicketsBackend
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.R
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStub

@RunWith(RobolectricTestRunner::class)
class PaymentsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The phone's browser engine opening [url]: the page answers with a redirect, whose target starts loading next. */
    private fun browse(page: PaymentPageActivity, url: String) {
        val c = URL(url).openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        assertEquals(302, c.responseCode)
        shadowOf(page.mWebView).webViewClient.onPageStarted(page.mWebView, c.getHeaderField("Location"), null)
    }

    /** A priced ticket's pay button starts the payment, the payment page pays it and closes, and the ticket shows it paid. */
    @Test
    fun payForATicketInThePaymentPage() {
        val ticket = TicketsBackend.book("sv-salam-juffair-gp", signIn = true)
        TicketsBackend.startApp()
        // The controller is kept as well as the activity, because the last check reads through
        // opened.get() after the screen recreates itself.
        val opened = Robolectric.buildActivity(TicketActivity::class.java,
            Intent(app, TicketActivity::class.java).putExtra("ticketID", ticket.get("_id").asString)).setup()
        val screen = opened.get()
        AppTestSupport.waitUntil { screen.findViewById<View>(R.id.CreditCard)?.isShown == true }
        screen.findViewById<View>(R.id.CreditCard).performClick()
        val page = AppTestSupport.follow(screen) as PaymentPageActivity
        // The URL the page loaded into its WebView must point at the backend's payment page.
        val url = shadowOf(page.mWebView).lastLoadedUrl
        assertTrue(url, url.startsWith(BackendStub.baseUrl() + "payments/page"))
        browse(page, url)
        // The page has finished with RESULT_OK by the time onPageStarted returns.
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // The stored ticket's paymentId is the key into the backend's payments, whose status must
        // read "paid".
        assertEquals("paid", TicketsBackend.stored(ticket.get("_id").asString).let { ticketPayment(it.get("paymentId").asString) })
        // The page's result is not passed back on its own here, so receiveResult delivers it to
        // the ticket screen.
        shadowOf(screen).receiveResult(page.intent, Activity.RESULT_OK, Intent()) // the screen recreates itself with the ticket as paid
        AppTestSupport.waitUntil { opened.get().findViewById<TextView>(R.id.paymentStatus)?.let { it.isShown && it.text.toString() == "Paid" } == true }
    }

    /** The profile's "my payments" lists the paid ticket; its row opens the receipt, which is shared as an image through the app's FileProvider. */
    @Test
    fun paymentHistoryOpensAReceiptThatIsShared() {
        val ticket = TicketsBackend.book("sv-salam-juffair-gp", signIn = true)
        // Pays with no screen involved. init-mobile-payment returns the payment URL, and
        // requesting it without following the redirect leaves the payment marked paid, as the
        // history row later shows.
        val init = TicketsBackend.call("POST", "payments/init-mobile-payment", form = mapOf("ticketId" to ticket.get("_id").asString,
            "companyId" to ticket.getAsJsonObject("company").get("_id").asString, "requestId" to ticket.getAsJsonObject("payment").get("requestId").asString))
        (URL(init.getAsJsonObject("data").getAsJsonObject("payment").get("url").asString).openConnection() as HttpURLConnection)
            .apply { instanceFollowRedirects = false }.responseCode
        val main = TicketsBackend.startApp()
        main.findViewById<View>(R.id.profile).performClick()
        AppTestSupport.waitUntil { main.findViewById<View>(R.id.myPayments)?.isShown == true }
        main.findViewById<View>(R.id.myPayments).performClick()
        val history = AppTestSupport.follow(main) as PaymentHistoryActivity
        // Exactly one row is expected, since one ticket was paid.
        AppTestSupport.waitUntil { history.HistoryPaymentRecyclerView.childCount == 1 }
        val row = history.HistoryPaymentRecyclerView.getChildAt(0)
        // The row shows the name of the service that was paid for.
        assertEquals("General Practitioner", row.findViewById<TextView>(R.id.ServiceName).text.toString())
        assertEquals("Paid", row.findViewById<TextView>(R.id.Status).text.toString())
        row.performClick()
        val info = AppTestSupport.follow(history) as PaymentInfoActivity
        AppTestSupport.settle(1)
        val payment = init.getAsJsonObject("data").getAsJsonObject("payment")
        // The receipt must show the payment's reference number from init and the ticket's number.
        assertTrue(AppTestSupport.visibleTexts(info).containsAll(listOf(payment.get("referenceNo").asString, ticket.get("ticketNumber").asString)))
        info.findViewById<View>(R.id.btn_share).performClick()
        val chooser = shadowOf(info).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("co.lorlevan.skiplino.fileprovider", stream.authority)
        // The receipt image must exist in the cache's images folder with a non-zero size, so a
        // file was written and not just named.
        assertTrue(File(File(info.cacheDir, "images"), "image.png").length() > 0)
    }

    /**
     * Reads BackendStub's private static payments map by reflection and returns the status of the
     * entry under the given key. The !! throws if no payment has that key.
     */
    private fun ticketPayment(requestId: String): String {
        @Suppress("UNCHECKED_CAST")
        val payments = BackendStub::class.java.getDeclaredField("payments").apply { isAccessible = true }.get(null) as Map<String, com.google.gson.JsonObject>
        return payments[requestId]!!.get("status").asString
    }
}
