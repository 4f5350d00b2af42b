package co.lorlevan.skiplino

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import co.lorlevan.skiplino.Activities.SplashActivity
import java.io.File
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): the backend stand-in on loopback, the app's launcher activity with the environment setting
 * pointing at it, then each activity the app itself starts; prints the visible texts of the screen it stops on and
 * writes its screenshot to target/start.png. Not a test: run it by name (`-Dtest=StartApp`).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-mdpi", shadows = [PlayServicesPhone::class], instrumentedPackages = ["com.google.android.gms.common"])
class StartApp {
    @Test
    fun start() {
        val firstLaunch = System.getProperty("firstLaunch", "true").toBoolean()
        println("backend stand-in: " + AppTestSupport.pointAppAtBackend(firstLaunch))
        PlayServicesPhone.at(26.2285, 50.5860) // a phone in Manama with Play services and location allowed
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        println("started " + screen.javaClass.simpleName)
        while (true) {
            screen = AppTestSupport.follow(screen, 10) ?: break
            println("started " + screen.javaClass.simpleName)
        }
        AppTestSupport.settle(3)
        println("=== " + screen.javaClass.simpleName + " shows:")
        AppTestSupport.visibleTexts(screen).forEach { println("  " + it) }
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start.png")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + out.absolutePath)
    }
}
