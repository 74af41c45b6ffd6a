/*
 * Runs ProxyService under Robolectric with VpnService.Builder replaced by ShadowVpnBuilder, whose
 * shared established flag decides whether establish() gives a descriptor or null. setUp registers
 * a local receiver for ProxyService.TAG that records each "update" extra in updates. start()
 * starts the service and idles the main looper before any assertion. Tests then check the seconds
 * left in KeyStorage, isRunning over the IVpnService binder, and whether the service stopped
 * itself.
 */
package com.drataro.wallpaperslive3d.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.drataro.wallpaperslive3d.IVpnService
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.File
import java.time.Duration

/**
 * VpnService.Builder without the system's VPN manager, which Robolectric lacks: addresses are
 * taken as given, and establish() hands out a file while [established] holds, else null.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    /**
     * Robolectric injects the real builder here, and the setters below return it so that chained
     * calls on the builder keep working.
     */
    @RealObject lateinit var builder: VpnService.Builder

    @Implementation fun addAddress(address: String, prefixLength: Int) = builder

    @Implementation fun addRoute(address: String, prefixLength: Int) = builder

    @Implementation fun addDisallowedApplication(packageName: String) = builder

    /**
     * createTempFile makes the file exist, which ParcelFileDescriptor.open needs in read-only
     * mode; a null return plays a VPN the system refused.
     */
    @Implementation fun establish(): ParcelFileDescriptor? =
        if (established) ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_ONLY) else null

    companion object {
        /**
         * Lives in the companion object, so it outlasts each test, which is why tearDown sets it
         * back to true.
         */
        var established = true
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class ProxyServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val keyStorage = KeyStorage(app)
    private val updates = ArrayList<String>()

    @Before
    fun setUp() {
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The !! makes a broadcast on this action without an "update" extra fail the test.
                updates.add(intent.getStringExtra("update")!!)
            }
        }, IntentFilter(ProxyService.TAG))
    }

    @After
    fun tearDown() {
        ShadowVpnBuilder.established = true
    }

    private fun start(): ProxyService {
        val service = Robolectric.buildService(ProxyService::class.java).create().startCommand(0, 1).get()
        // LocalBroadcastManager delivers through the main looper, so this idle is what fills
        // updates before start() returns.
        shadowOf(Looper.getMainLooper()).idle()
        return service
    }

    private fun binder(service: ProxyService) = IVpnService.Stub.asInterface(service.onBind(Intent()))

    @Test
    fun holdsTheConnectionAtZeroUntilTimeIsAdded() {
        // With 2 seconds and 5 idled, the count stops at 0 rather than going negative, and the
        // service keeps running; after a top-up to 60, 3 more seconds leave 57, with no second
        // "start".
        keyStorage.amountSeconds = 2
        val service = start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(0, keyStorage.amountSeconds)
        assertTrue(binder(service).isRunning)

        keyStorage.amountSeconds = 60
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(57, keyStorage.amountSeconds)
        assertEquals(listOf("start"), updates)
    }

    @Test
    fun stopsAndTellsTheScreenWhenTheVpnIsNotEstablishedOrRevoked() {
        ShadowVpnBuilder.established = false
        val refused = start()
        assertFalse(binder(refused).isRunning)
        assertTrue(shadowOf(refused).isStoppedBySelf)
        assertEquals(listOf("stop"), updates)

        ShadowVpnBuilder.established = true
        val revoked = start()
        // onRevoke is called directly; the idle after it delivers its "stop", which follows the
        // first run's "stop" and this run's "start" because the same receiver serves both
        // services.
        revoked.onRevoke()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(binder(revoked).isRunning)
        assertTrue(shadowOf(revoked).isStoppedBySelf)
        assertEquals(listOf("stop", "start", "stop"), updates)
    }
}
