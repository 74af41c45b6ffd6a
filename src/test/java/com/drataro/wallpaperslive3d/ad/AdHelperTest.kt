/*
 * Checks how AdHelper walks its ad unit ids, reports interstitial events and decides when a loaded
 * interstitial is shown. It drives AdHelper through StubAds, which records each requested unit id
 * and fails the ids listed in failingUnitIds, or every request when failAll is set. Each test
 * builds a plain Activity, starts loading, then idles the main looper so the queued callbacks run
 * before asserting. The shared events list collects the InterCallback calls in order, so
 * assertions compare whole sequences. StubAds is reset both before and after each test, so listed
 * failures and recorded ids don't leak between tests.
 */
package com.drataro.wallpaperslive3d.ad

import android.app.Activity
import android.os.Looper
import com.google.android.gms.ads.StubAds
import com.google.android.gms.ads.nativead.NativeAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdHelperTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = ArrayList<String>()
    private val interCallback = object : InterCallback {
        override fun onInterShowed() { events.add("showed") }
        override fun onInterFailed() { events.add("failed") }
        override fun onInterLoaded() { events.add("loaded") }
        override fun onInterClosed() { events.add("closed") }
    }

    @Before
    @After
    fun resetAds() = StubAds.reset()

    /**
     * Ad callbacks arrive through the main looper, so nothing is recorded until it is idled.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun interstitialTriesTheUnitsFromTheLastAndFailsOnlyAfterTheFirst() {
        // With units 2 and 1 failing, the helper asks for 2, then 1, then 0, which loads, so only
        // one "loaded" event and no "failed".
        StubAds.failingUnitIds.addAll(listOf("inter-unit-2", "inter-unit-1"))
        val helper = AdHelper(false)
        helper.initInterAds(activity, interCallback)
        idle()
        assertEquals(listOf("inter-unit-2", "inter-unit-1", "inter-unit-0"), StubAds.requestedUnitIds)
        assertTrue(helper.isInterLoaded())
        assertEquals(listOf("loaded"), events)

        StubAds.reset()
        StubAds.failAll = true
        // events still holds the "loaded" from above; when every unit fails, all three are
        // requested and this helper then adds "closed" and "failed" and ends in FAIL.
        val failing = AdHelper(true)
        failing.initInterAds(activity, interCallback)
        idle()
        assertEquals(3, StubAds.requestedUnitIds.size)
        assertEquals(AdHelper.FAIL, failing.getInterStatus())
        assertEquals(listOf("loaded", "closed", "failed"), events)
    }

    @Test
    fun nativeTriesTheUnitsFromTheLastAndFailsOnlyAfterTheFirst() {
        val results = ArrayList<Any>()
        val callback = object : NativeCallBack {
            override fun onNativeLoaded(nativeAd: NativeAd) { results.add(nativeAd) }
            override fun onNativeFailed() { results.add("failed") }
        }
        // Only native unit 2 fails, so unit 1 loads and unit 0 is never requested.
        StubAds.failingUnitIds.add("native-unit-2")
        AdHelper().initNative(activity, callback)
        idle()
        assertEquals(listOf("native-unit-2", "native-unit-1"), StubAds.requestedUnitIds)
        assertTrue(results.single() is NativeAd)

        StubAds.failAll = true
        AdHelper().initNative(activity, callback)
        idle()
        // requestedUnitIds is not reset, so 5 is the two requests above plus three more, meaning
        // every native unit is tried before onNativeFailed.
        assertEquals(5, StubAds.requestedUnitIds.size)
        assertEquals("failed", results.last())
    }

    @Test
    fun aLoadedInterstitialShowsWhenAskedOrOnArrivalButNotWhilePaused() {
        val asked = AdHelper(false)
        asked.initInterAds(activity, interCallback)
        idle()
        assertTrue(asked.showLoadedAd(activity))
        idle()
        assertEquals(listOf("loaded", "showed", "closed"), events)

        events.clear()
        val onArrival = AdHelper(true)
        // Paused before the ad arrives, the helper holds it unshown; resuming shows it, and
        // afterwards no interstitial counts as loaded.
        onArrival.setResume(false, activity)
        onArrival.initInterAds(activity, interCallback)
        idle()
        assertTrue(events.isEmpty())
        onArrival.setResume(true, activity)
        idle()
        assertEquals(listOf("showed", "closed"), events)
        assertFalse(onArrival.isInterLoaded())
    }
}
