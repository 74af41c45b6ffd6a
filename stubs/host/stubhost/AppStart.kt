package stubhost

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drataro.wallpaperslive3d.screen.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start, standing in for a device: runs the stub wallpaper server, then the app from its
 * launcher under Robolectric, follows each screen it opens, prints the texts shown on it, and
 * saves the last one, the main screen, to target/main-screen.png. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        println("Wallpaper server: ${startServer()}")
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (true) {
            println("Screen: ${activity.javaClass.simpleName}")
            visibleTexts(activity).forEach { println("  $it") }
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = open(next)
            settle()
        }
        val screenshot = File("target/main-screen.png")
        save(activity.window.decorView, screenshot)
        println("Saved ${screenshot.path}")
    }

    companion object {

        /**
         * Starts the server on a free port, once, and points the app's server setting at it.
         */
        fun startServer(): String {
            System.getProperty("wallpapers.server")?.let { return it }
            val server = WallServer(0, File("stubs/data"))
            server.start()
            System.setProperty("wallpapers.server", server.url)
            return server.url
        }

        fun open(intent: Intent): Activity =
            Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
                .setup().get()

        /**
         * Runs the main looper, its clock keeping pace, while the app's background work (server
         * calls, images) finishes, until done() holds or three seconds have passed.
         */
        fun settle(done: () -> Boolean = { false }) {
            val end = System.currentTimeMillis() + 3000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                if (done()) return
                Thread.sleep(50)
            }
        }

        fun visibleTexts(activity: Activity): List<String> {
            val texts = ArrayList<String>()
            fun collect(view: View) {
                if (!view.isShown) return
                if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
                if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
            }
            collect(activity.window.decorView)
            return texts
        }

        fun save(view: View, file: File) {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
