package co.lorlevan.skiplino

import co.lorlevan.skiplino.CodeHelper.network.ApiService
import co.lorlevan.skiplino.CodeHelper.network.ServiceGenerator
import com.google.firebase.FirebaseApp

/**
 * The app's own App, as Robolectric hosts it. Android starts the manifest's content providers before
 * Application.onCreate, and Firebase's FirebaseInitProvider sets up FirebaseApp there; Robolectric starts none,
 * so this does that provider's one step first. On a phone the system also sets java.vm.name to Dalvik, from which
 * Retrofit and OkHttp pick their Android behaviour (callbacks on the main looper); this sets it before the app runs.
 * Robolectric ends each test with onTerminate, then empties the main looper: the requests still on their way are let
 * finish first (each has OkHttp's time limit), so that their answers are dropped with this test and don't reach the next.
 */
class HostedApp : App() {
    override fun onCreate() {
        System.setProperty("java.vm.name", "Dalvik")
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }

    override fun onTerminate() {
        val calls = listOf(ServiceGenerator.httpClient, ApiService.httpClient).map { it.build().dispatcher }
        while (calls.any { it.runningCallsCount() + it.queuedCallsCount() > 0 }) Thread.sleep(20)
        super.onTerminate()
    }
}
