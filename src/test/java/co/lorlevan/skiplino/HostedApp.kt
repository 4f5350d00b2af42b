package co.lorlevan.skiplino

import com.google.firebase.FirebaseApp

/**
 * The app's own App, as Robolectric hosts it. Android starts the manifest's content providers before
 * Application.onCreate, and Firebase's FirebaseInitProvider sets up FirebaseApp there; Robolectric starts none,
 * so this does that provider's one step first. On a phone the system also sets java.vm.name to Dalvik, from which
 * Retrofit and OkHttp pick their Android behaviour (callbacks on the main looper); this sets it before the app runs.
 */
class HostedApp : App() {
    override fun onCreate() {
        System.setProperty("java.vm.name", "Dalvik")
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
