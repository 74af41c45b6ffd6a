/*
 * Checks SettingsActivity's rows by their visible texts. Proxy opens ProxyActivity, and Privacy
 * policy opens a titled screen whose WebView loads an https page. Support sends a mail intent,
 * Rate us opens the store page, and Invite friends shares a text with the store link. Two more
 * checks cover the toast when no mail app exists and the native ad's enabled state under
 * nativeStatus.
 */
package com.drataro.wallpaperslive3d.screen.settings

import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.clickText
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.screen.pp.PPActivity
import com.drataro.wallpaperslive3d.screen.proxy.ProxyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubhost.AppStart

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Test
    fun eachRowOpensItsScreen() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Each call pops one started intent, so every click is read before the next click.
        val next = { shadowOf(activity).nextStartedActivity }

        activity.clickText("Proxy")
        assertEquals(ProxyActivity::class.java.name, next().component!!.className)
        activity.clickText("Privacy policy")
        // The privacy intent is opened as a real activity so its WebView and title can be
        // inspected.
        val privacy = AppStart.open(next())
        assertTrue(shadowOf(privacy.findViewById<WebView>(R.id.webView)).lastLoadedUrl.startsWith("https://"))
        assertEquals("Privacy policy", privacy.findViewById<TextView>(R.id.tvTitle).text.toString())

        activity.clickText("Support")
        val mail = next()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support%40example.com?subject=Wallpapers", mail.dataString)
        activity.clickText("Rate us")
        assertEquals("market://details?id=com.drataro.wallpaperslive3d", next().dataString)
        activity.clickText("Invite friends")
        val share = next()
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Try Wallpapers: https://play.google.com/store/apps/details?id=com.drataro.wallpaperslive3d",
            share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun withoutAMailAppSupportSaysSo() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // checkActivities(true) makes starting an intent with no matching activity throw, as on a
        // device without a mail app. The toast shows the screen handles that case.
        shadowOf(activity.application).checkActivities(true)
        activity.clickText("Support")
        assertEquals("No email app found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theNativeAdFillsItsFrameAndIsDisabledWhenNativeClicksAreOff() {
        val enabled = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val frame = enabled.findViewById<ViewGroup>(R.id.rlAd)
        assertEquals(1, frame.childCount)
        assertTrue(frame.getChildAt(0).isEnabled)

        // nativeStatus 2 is stored before the second screen is built, so its ad view is created
        // disabled.
        KeyStorage(enabled).nativeStatus = 2
        val disabled = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertFalse(disabled.findViewById<ViewGroup>(R.id.rlAd).getChildAt(0).isEnabled)
    }
}
