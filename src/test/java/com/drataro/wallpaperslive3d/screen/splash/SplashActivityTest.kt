/*
 * Starts the stub server and runs SplashActivity, which must start NavigationActivity and finish.
 * That intent is then opened, and once a wall row is bound the home screen must show the Trending
 * title, six trending walls, and the Nature, City and Space categories.
 */
package com.drataro.wallpaperslive3d.screen.splash

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.screen.navigation.NavigationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubhost.AppStart

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun opensTheMainScreenFilledFromTheServer() {
        AppStart.startServer()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(NavigationActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val main = AppStart.open(next)
        val feed = main.findViewById<RecyclerView>(R.id.rvWallArray)
        // A bound iv1 view means at least one feed row was laid out, so the server data has
        // arrived.
        AppStart.settle { feed.findViewById<View>(R.id.iv1) != null }
        assertEquals("Trending", main.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(6, main.findViewById<RecyclerView>(R.id.rvWalls).adapter!!.itemCount)
        assertTrue(AppStart.visibleTexts(main).containsAll(listOf("Nature", "City", "Space")))
        assertTrue(feed.adapter!!.itemCount > 0)
    }
}
