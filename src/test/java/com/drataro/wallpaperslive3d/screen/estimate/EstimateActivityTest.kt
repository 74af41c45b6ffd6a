/*
 * Checks the two choices of the rating screen. "Rate" starts a view intent aimed at this package's
 * store page and finishes the screen. "Later" only finishes it.
 */
package com.drataro.wallpaperslive3d.screen.estimate

import android.content.Intent
import com.drataro.wallpaperslive3d.clickText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EstimateActivityTest {

    @Test
    fun rateOpensTheStorePageAndLaterCloses() {
        val rated = Robolectric.buildActivity(EstimateActivity::class.java).setup().get()
        rated.clickText("Rate")
        // nextStartedActivity takes the recorded start out of the shadow's queue, so it is read
        // once and kept in a local.
        val store = shadowOf(rated).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.drataro.wallpaperslive3d", store.dataString)
        assertTrue(rated.isFinishing)

        // A fresh activity is built because the first one is already finishing after its click.
        val later = Robolectric.buildActivity(EstimateActivity::class.java).setup().get()
        later.clickText("Later")
        assertTrue(later.isFinishing)
    }
}
