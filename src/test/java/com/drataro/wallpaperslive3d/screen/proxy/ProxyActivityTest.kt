/*
 * Tests ProxyActivity together with ProxyService. Touch events go through the window, consent is
 * answered through the shadow, and the service start the screen asks for is run by the test's own
 * service controller. Paid time lives in KeyStorage.amountSeconds and counts down while connected.
 * Tests cover a refused consent, disconnecting, running out of time, rewards with and without an
 * interstitial, a failing interstitial and an unreachable server. ShadowVpnBuilder replaces the
 * VPN builder in this sandbox.
 */
package com.drataro.wallpaperslive3d.screen.proxy

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.VpnService
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.drataro.wallpaperslive3d.IVpnService
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.clickText
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.screen.settings.SettingsActivity
import com.drataro.wallpaperslive3d.service.ProxyService
import com.drataro.wallpaperslive3d.service.ShadowVpnBuilder
import com.drataro.wallpaperslive3d.view.CustomSwitch
import com.google.android.gms.ads.StubAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import stubhost.AppStart
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class ProxyActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val keyStorage = KeyStorage(app)
    /**
     * One controller per test backs the binder the screen binds to, the commands the test starts
     * and the isRunning check. So the screen and the test see the same service instance.
     */
    private val service = Robolectric.buildService(ProxyService::class.java)
    private lateinit var activity: ProxyActivity
    /**
     * Both getters look the view up on every read, so they follow whichever activity open()
     * assigned last.
     */
    private val cSwitch get() = activity.findViewById<CustomSwitch>(R.id.cSwitch)
    private val status get() = activity.findViewById<TextView>(R.id.tvStatus).text.toString()

    @Before
    fun setUp() {
        AppStart.startServer()
        // The screen binds without creating the service, so a bind finds the binder once it exists.
        service.create()
        // Bind requests for ProxyService's component receive this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ProxyService::class.java), service.get().onBind(Intent()))
        // A non-null prepare result means VPN consent is still needed, so the screen must start
        // that intent for a result.
        ShadowVpnService.setPrepareResult(Intent("consent"))
    }

    @After
    fun tearDown() {
        // StubAds keeps state such as failAll across tests, so it is reset after each one.
        StubAds.reset()
    }

    private fun open() {
        activity = AppStart.open(Intent(app, ProxyActivity::class.java)) as ProxyActivity
    }

    /** A finger on the switch, at a fraction of its width, through the window as a user touches. */
    private fun touch(action: Int, fraction: Float) {
        // getLocationInWindow gives the switch's top-left corner. Adding fraction × width and half
        // the height puts the finger at that fraction along its vertical middle; for example, 0.9
        // of a 200 px switch is 180 px in.
        val at = IntArray(2).also { cSwitch.getLocationInWindow(it) }
        // Dispatching through the decor view routes the event as a real touch, so the switch's own
        // handling decides what it means. The idle afterwards runs any posted work.
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(
            0, SystemClock.uptimeMillis(), action, at[0] + cSwitch.width * fraction, at[1] + cSwitch.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tap() {
        // Down and up at 0.9 with no move in between is a tap near the far end.
        touch(MotionEvent.ACTION_DOWN, 0.9f)
        touch(MotionEvent.ACTION_UP, 0.9f)
    }

    /** Gives the consent asked for and runs the service the screen started. */
    private fun consentAndStart() {
        // Waits until the screen requests consent with code 333, then answers OK. Robolectric only
        // records startService calls, so the last recorded start is checked for the VPN action and
        // run through the controller.
        AppStart.settle { shadowOf(activity).peekNextStartedActivityForResult()?.requestCode == 333 }
        val consent = shadowOf(activity).nextStartedActivityForResult
        assertEquals(333, consent.requestCode)
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
        val started = shadowOf(app).allStartedServices.last()
        assertEquals(VpnService.SERVICE_INTERFACE, started.action)
        // Flags 0 and start id 1.
        service.withIntent(started).startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun connect() {
        open()
        tap()
        consentAndStart()
    }

    /** Connects with one second of paid time and lets it run out. */
    private fun connectAndRunOut() {
        // One second of paid time, and two seconds of idling after connecting, let the countdown
        // pass zero.
        keyStorage.amountSeconds = 1
        connect()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /**
     * Reads isRunning through the AIDL interface, the way a bound client sees it.
     */
    private fun isRunning() = IVpnService.Stub.asInterface(service.get().onBind(Intent())).isRunning

    @Test
    fun connectsFromSettingsWithTheServersProxy() {
        val settings = AppStart.open(Intent(app, SettingsActivity::class.java))
        settings.clickText("Proxy")
        activity = AppStart.open(shadowOf(settings).nextStartedActivity) as ProxyActivity
        // vArc grows as the finger slides right: its height after moving to 0.75 must exceed the
        // height at 0.55.
        val arc = activity.findViewById<View>(R.id.vArc)
        val height = arc.height
        touch(MotionEvent.ACTION_DOWN, 0.55f)
        touch(MotionEvent.ACTION_MOVE, 0.75f)
        assertTrue(arc.height > height)
        touch(MotionEvent.ACTION_MOVE, 0.95f)
        // Releasing at 0.95 turns the switch on. The status then reads connecting, and the loading
        // image shows with an animation attached.
        touch(MotionEvent.ACTION_UP, 0.95f)
        assertEquals("Connecting…", status)
        assertTrue(activity.findViewById<View>(R.id.ivLoading).let { it.isShown && it.animation != null })

        consentAndStart()
        // Once the service has run, KeyStorage holds the proxy fetched from the stub server, with
        // port 1080.
        assertEquals(1080, keyStorage.proxy.port)
        assertTrue(isRunning())
        assertTrue(cSwitch.isChecked)
        // The status is an h:mm:ss countdown, so one second later its text must differ.
        val time = status
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(time.matches(Regex("\\d+:\\d\\d:\\d\\d")) && status != time)
        assertTrue(activity.supportFragmentManager.findFragmentByTag(RewardDialog.TAG) != null)
    }

    @Test
    fun aRefusedConsentTurnsTheSwitchOff() {
        open()
        tap()
        AppStart.settle { shadowOf(activity).peekNextStartedActivityForResult()?.requestCode == 333 }
        // A cancelled consent must not be asked again. The switch falls back to off with the idle
        // status.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertFalse(cSwitch.isChecked)
        assertEquals("Slide the switch to connect", status)
    }

    @Test
    fun disconnectsWithTheSwitch() {
        connect()
        tap()
        // A tap while connected stops the service, and isStoppedBySelf shows it stopped through
        // stopSelf.
        assertFalse(isRunning())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertFalse(cSwitch.isChecked)
        assertEquals("Slide the switch to connect", status)
    }

    @Test
    fun showsNoTimeWhenThePaidTimeRunsOut() {
        connectAndRunOut()
        // At zero seconds the service keeps running but the status says no time is left. A further
        // tap does not turn the switch on.
        assertTrue(isRunning())
        assertEquals(0, keyStorage.amountSeconds)
        assertEquals("No time left. Get more minutes to connect.", status)
        tap()
        assertFalse(cSwitch.isChecked)
        assertEquals("No time left. Get more minutes to connect.", status)
    }

    @Test
    fun rewardGivesTimeAndBringsTheHeldConnectionBack() {
        connectAndRunOut()
        // Pressing the dialog's positive button adds 90 × 60 = 5400 seconds to the 0 left. The
        // switch comes back on, resuming the held connection.
        val dialog = (activity.supportFragmentManager.findFragmentByTag(RewardDialog.TAG) as RewardDialog).dialog
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(90 * 60, keyStorage.amountSeconds)
        assertEquals("You got 90 more minutes!", ShadowToast.getTextOfLatestToast())
        assertTrue(cSwitch.isChecked)
    }

    @Test
    fun rewardsDirectlyWhenInterstitialsAreOff() {
        // With interStatus 0, btnReward gives the reward without an interstitial. One second later
        // the status is a countdown again.
        keyStorage.interStatus = 0
        connectAndRunOut()
        activity.findViewById<View>(R.id.btnReward).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("You got 90 more minutes!", ShadowToast.getTextOfLatestToast())
        assertTrue(cSwitch.isChecked)
        assertTrue(status.matches(Regex("\\d+:\\d\\d:\\d\\d")))
    }

    @Test
    fun connectsWhenTheInterstitialFails() {
        // failAll makes every stub ad fail, yet the connection still completes.
        StubAds.failAll = true
        connect()
        assertTrue(cSwitch.isChecked)
        assertTrue(status.matches(Regex("\\d+:\\d\\d:\\d\\d")))
    }

    @Test
    fun showsTheErrorWhenTheProxyCannotBeFetched() {
        val server = System.getProperty("wallpapers.server")
        // The property is restored in finally, so a timeout while waiting for the toast cannot
        // leave later tests pointed at the failing address.
        System.setProperty("wallpapers.server", "http://127.0.0.1:1/")
        try {
            open()
            tap()
            AppStart.settle { ShadowToast.getTextOfLatestToast() != null }
        } finally {
            System.setProperty("wallpapers.server", server)
        }
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast())
        assertFalse(cSwitch.isChecked)
        assertEquals("Slide the switch to connect", status)
    }
}
