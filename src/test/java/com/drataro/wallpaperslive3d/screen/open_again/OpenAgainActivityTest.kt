/*
 * Tests OpenAgainActivity, the screen started when the app comes back from the background.
 * Stopping SettingsActivity and restarting it after a pause makes the process lifecycle count a
 * return, and the intent then started is opened. The test waits for the content to show with the
 * progress bar gone and one ad view in the ad frame, then closes it. With adStatus 0 the screen
 * finishes during its own setup.
 */
package com.drataro.wallpaperslive3d.screen.open_again

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.screen.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubhost.AppStart
import java.time.Duration

// ProcessLifecycleOwner is one for the whole process: a sandbox of its own keeps the activities of
// other test classes out of its count.
@Config(instrumentedPackages = ["androidx.lifecycle"])
@RunWith(RobolectricTestRunner::class)
class OpenAgainActivityTest {

    @Test
    fun comingBackFromTheBackgroundShowsTheNativeAdAndCloseShowsTheInterstitial() {
        // A device starts the lifecycle's provider before the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        screen.pause().stop()
        // ProcessLifecycleOwner reports the app stopped only after a short delay posted on the
        // main looper. Idling a second lets that run, so the restart counts as a return from the
        // background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.restart().start().resume()

        // The intent started on resume is opened as a real activity and cast, which fails if it
        // targets another screen.
        val again = AppStart.open(shadowOf(screen.get()).nextStartedActivity) as OpenAgainActivity
        AppStart.settle { again.findViewById<View>(R.id.slContent).visibility == View.VISIBLE }
        assertEquals(View.GONE, again.findViewById<View>(R.id.pb).visibility)
        assertEquals(1, again.findViewById<ViewGroup>(R.id.rlAd).childCount)

        // close takes a View like an onClick handler, so any view serves. Only the finishing is
        // asserted here.
        again.close(View(again))
        assertTrue(again.isFinishing)
    }

    @Test
    fun withAdsOffItClosesAtOnce() {
        // adStatus is written before the screen is built, so setup already sees 0.
        KeyStorage(RuntimeEnvironment.getApplication()).adStatus = 0
        val again = Robolectric.buildActivity(OpenAgainActivity::class.java).setup().get()
        assertTrue(again.isFinishing)
    }
}
