package co.lorlevan.skiplino.Activities.Main.Tickets

import android.app.Activity
import co.lorlevan.skiplino.Activities.Main.MainActivity
import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.AppTestSupport
import co.lorlevan.skiplino.CodeHelper.Constants
import co.lorlevan.skiplino.CodeHelper.DataStoreHelper
import co.lorlevan.skiplino.Models.Customer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import co.lorlevan.skiplino.Widgets.Tickets.ParentWidgetProvider
import stubs.backend.BackendStub

/**
 * The customer's side outside the screens under test, against the backend stand-in: signing in as the app's
 * registration does (register, the one-time code, verify, then stored as VerificationActivity stores it), booking
 * through the booking endpoint, and the branch agent changing a ticket's status.
 */
object TicketsBackend {
    private const val MOBILE = "+97333001122"
    lateinit var token: String

    /** The app's start (SplashActivity) followed to the main screen, as the launcher opens it. */
    fun startApp(): MainActivity {
        // A phone builds a widget provider for each broadcast; Robolectric keeps the one it built at start, whose
        // ticket snapshot (taken then) is stale. Those are dropped, so the screens' widget refreshes go unanswered here.
        val app = RuntimeEnvironment.getApplication()
        Shadows.shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<ParentWidgetProvider>().forEach { app.unregisterReceiver(it) }
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (screen !is MainActivity) screen = AppTestSupport.follow(screen)!!
        return screen
    }

    fun signIn() {
        AppTestSupport.pointAppAtBackend()
        call("POST", "customers/register-v3", form = mapOf("mobile" to MOBILE, "country" to "BH"))
        @Suppress("UNCHECKED_CAST")
        val codes = BackendStub::class.java.getDeclaredField("codes").apply { isAccessible = true }.get(null) as Map<String, Array<String>>
        val me = call("POST", "customers/verify-v3", form = mapOf("mobile" to MOBILE, "code" to codes["mobile:$MOBILE"]!![0], "method" to "sms"))
            .getAsJsonObject("data")
        token = me.get("token").asString
        Customer.instance = Constants.gson.fromJson(me, Customer::class.java)
        runBlocking { DataStoreHelper.getDataStore().storeUser(RuntimeEnvironment.getApplication()) }
    }

    /** Books the first free time of the service from tomorrow on; returns the ticket as the backend holds it. */
    fun book(serviceId: String, signIn: Boolean = false): JsonObject {
        if (signIn) signIn()
        var day = LocalDate.now().plusDays(1)
        while (true) {
            val times = call("GET", "services/get-available-time-list?_id=$serviceId&bookingDate=$day")
            if (times.get("statusCode").asInt == 200) {
                val time = times.getAsJsonArray("data")[0].asJsonObject.get("time").asString
                val body = JsonObject().apply { addProperty("serviceId", serviceId); addProperty("time", time) }
                val out = call("POST", "tickets/book-appointment", json = body)
                check(out.get("statusCode").asInt == 200) { out.toString() }
                return out.getAsJsonArray("data")[0].asJsonObject
            }
            day = day.plusDays(1)
        }
    }

    /** The branch agent's side: the ticket as the backend keeps it (status, agent, ...). */
    fun stored(ticketId: String): JsonObject {
        @Suppress("UNCHECKED_CAST")
        val tickets = BackendStub::class.java.getDeclaredField("tickets").apply { isAccessible = true }.get(null) as Map<String, JsonObject>
        return tickets[ticketId]!!
    }

    /** The branch agent's desk app: sets the ticket's status (logged, as the backend logs it) and the agent serving it. */
    fun agentSets(ticketId: String, status: String, agent: String? = null, desk: String? = null) {
        val t = stored(ticketId)
        BackendStub::class.java.getDeclaredMethod("setStatus", JsonObject::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(null, t, status, "agent")
        if (agent != null) t.add("user", JsonParser.parseString("{\"_id\":\"u1\",\"name\":\"$agent\",\"desk\":{\"name\":\"$desk\"}}"))
    }

    /** A time as the backend writes it. */
    fun iso(t: java.time.Instant): String =
        java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC).format(t)

    fun gson(json: String): JsonObject = JsonParser.parseString(json).asJsonObject

    fun call(method: String, path: String, form: Map<String, String>? = null, json: JsonObject? = null): JsonObject {
        val c = URL(BackendStub.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("recaptcha", "test")
        if (::token.isInitialized) { c.setRequestProperty("Token", token); c.setRequestProperty("Mobile", MOBILE) }
        val body = form?.entries?.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") } ?: json?.toString()
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", if (form != null) "application/x-www-form-urlencoded" else "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return c.inputStream.use { JsonParser.parseString(it.readBytes().toString(Charsets.UTF_8)).asJsonObject }
    }
}
