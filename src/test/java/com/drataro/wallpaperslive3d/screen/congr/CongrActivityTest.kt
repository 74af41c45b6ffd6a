/*
 * Tests how CongrActivity opens. It shows a progress bar until its ads settle, then the content
 * with the thanks panel and an ad in rlAd. The first back press swaps the thanks panel for the top
 * ad, and the second finishes the activity. Failing ads come from StubAds.failAll. Switching ads
 * off goes through KeyStorage.adStatus = 0, stored before the activity is built.
 */
package com.drataro.wallpaperslive3d.screen.congr

import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.StubAds
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubhost.AppStart

@RunWith(RobolectricTestRunner::class)
class CongrActivityTest {

    private fun visibility(activity: CongrActivity, id: Int) = activity.findViewById<View>(id).visibility

    @Test
    fun showsTheThanksOnceTheAdsSettledThenTheAdThenCloses() {
        val activity = Robolectric.buildActivity(CongrActivity::class.java).setup().get()
        // Opening the screen has already counted one install in KeyStorage.
        assertEquals(1, KeyStorage(activity).countInstallWall)
        AppStart.settle { visibility(activity, R.id.slContent) == View.VISIBLE }
        assertEquals(View.GONE, visibility(activity, R.id.pb))
        assertEquals(View.VISIBLE, visibility(activity, R.id.rlThanks))
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.rlAd).childCount)

        activity.onBackPressed()
        assertEquals(View.GONE, visibility(activity, R.id.rlThanks))
        assertEquals(View.VISIBLE, visibility(activity, R.id.rlAdTop))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun adsThatFailStillLetTheThanksShow() {
        // Reset in finally so failAll can't reach other tests even if an assertion fails.
        StubAds.failAll = true
        try {
            val activity = Robolectric.buildActivity(CongrActivity::class.java).setup().get()
            AppStart.settle { visibility(activity, R.id.slContent) == View.VISIBLE }
            assertEquals(View.GONE, visibility(activity, R.id.pb))
            // Failed ads add no view to rlAd, yet the progress bar is still hidden and the content
            // shown.
            assertEquals(0, activity.findViewById<ViewGroup>(R.id.rlAd).childCount)
        } finally {
            StubAds.reset()
        }
    }

    @Test
    fun withAdsOffTheContentShowsAtOnce() {
        KeyStorage(RuntimeEnvironment.getApplication()).adStatus = 0
        val activity = Robolectric.buildActivity(CongrActivity::class.java).setup().get()
        assertEquals(View.GONE, visibility(activity, R.id.pb))
        assertEquals(View.VISIBLE, visibility(activity, R.id.slContent))

        // With ads off, the thanks button and then the close button finish the activity.
        activity.findViewById<View>(R.id.btnThanks).performClick()
        activity.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(activity.isFinishing)
    }
}
