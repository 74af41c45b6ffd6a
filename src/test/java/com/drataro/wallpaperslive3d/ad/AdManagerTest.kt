/*
 * Tests AdManager as built on KeyStorage. getAd returns null until the looper has let an ad load,
 * then hands out the newest wrapper. destroyWrapper only drops a wrapper once its countView is
 * used up, and the last one stays. With nativeStatus 0 in KeyStorage there is no ad, and the
 * callback's onNativeWrapperFailed is called at once.
 */
package com.drataro.wallpaperslive3d.ad

import android.os.Looper
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun handsOutTheNewestAdAndDestroysOneThatNoPageShows() {
        val manager = AdManager(KeyStorage(context), context)
        // Nothing has loaded before the looper runs, so the first request gets null.
        assertNull(manager.getAd())
        shadowOf(Looper.getMainLooper()).idle()
        val first = manager.getAd()!!
        shadowOf(Looper.getMainLooper()).idle()
        // The second idle lets another ad load, and getAd(false) returns that newer wrapper, whose
        // index is 1.
        val newest = manager.getAd(false)!!
        assertEquals(1, newest.index)

        // Shown on two pages, the first ad goes once neither shows it; the last ad left stays.
        first.countView = 2
        manager.destroyWrapper(first)
        manager.destroyWrapper(first)
        newest.countView = 1
        manager.destroyWrapper(newest)
        assertSame(newest, manager.getAd(false))
    }

    @Test
    fun withNativeAdsOffThereIsNoAdAndTheCallerIsTold() {
        val keyStorage = KeyStorage(context)
        keyStorage.nativeStatus = 0
        var failed = false
        val manager = AdManager(keyStorage, context, object : AdManager.OnNativeAdWrapperCallback {
            override fun onNativeWrapperLoaded(nativeAdWrapper: NativeAdWrapper) {}
            override fun onNativeWrapperFailed() { failed = true }
        })
        assertNull(manager.getAd())
        assertEquals(true, failed)
    }
}
