package co.lorlevan.skiplino

import com.google.firebase.FirebaseApp

/**
 * The app's own App, as Robolectric hosts it. Android starts the manifest's content providers before
 * Application.onCreate, and Firebase's FirebaseInitProvider sets up FirebaseApp there; Robolectric starts none,
 * so this does that provider's one step first.
 */
class HostedApp : App() {
    override fun onCreate() {
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
