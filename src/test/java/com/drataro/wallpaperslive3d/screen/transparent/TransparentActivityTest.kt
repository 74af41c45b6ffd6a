/*
 * For each type number given to makeIntent, a tap on TransparentActivity's content must start the
 * matching screen and finish.
 */
package com.drataro.wallpaperslive3d.screen.transparent

import android.view.ViewGroup
import com.drataro.wallpaperslive3d.screen.congr.CongrActivity
import com.drataro.wallpaperslive3d.screen.navigation.NavigationActivity
import com.drataro.wallpaperslive3d.screen.open_again.OpenAgainActivity
import com.drataro.wallpaperslive3d.screen.proxy.ProxyActivity
import com.drataro.wallpaperslive3d.screen.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TransparentActivityTest {

    @Test
    fun aTapReturnsToTheScreenItsTypeNames() {
        // Types are numbered from 1 in this order: 1 Splash, 2 Congr, 3 OpenAgain, 4 Proxy, 5
        // Navigation. Index i maps to type i + 1.
        val targets = listOf(SplashActivity::class, CongrActivity::class, OpenAgainActivity::class,
            ProxyActivity::class, NavigationActivity::class)
        targets.forEachIndexed { i, target ->
            val intent = TransparentActivity.makeIntent(RuntimeEnvironment.getApplication(), i + 1)
            val activity = Robolectric.buildActivity(TransparentActivity::class.java, intent).setup().get()
            // The tap goes to the first child of the content frame, the root of the screen's
            // layout.
            activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
            assertEquals(target.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertTrue(activity.isFinishing)
        }
    }
}
