package com.drataro.wallpaperslive3d.service

import android.content.Intent
import android.net.VpnService
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.drataro.wallpaperslive3d.IVpnService
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

/**
 * The VPN that routes the device through keyStorage.proxy. It tells ProxyActivity "start" and
 * "stop" through a local broadcast, and counts keyStorage.amountSeconds down each second while
 * connected, down to 0, where the connection is held until time is added. Forwarding the packets
 * to the SOCKS proxy needs a native tun2socks, which is not part of this build.
 */
class ProxyService : VpnService(), KodeinAware {

    override val kodein by kodein()
    private val keyStorage: KeyStorage by instance()

    private var vpnInterface: ParcelFileDescriptor? = null
    private val handler = Handler(Looper.getMainLooper())

    private val countDown = object : Runnable {
        override fun run() {
            if (keyStorage.amountSeconds > 0) {
                keyStorage.amountSeconds--
            }
            handler.postDelayed(this, 1000)
        }
    }

    private val binder = object : IVpnService.Stub() {
        override fun isRunning(): Boolean = vpnInterface != null

        override fun stop() {
            handler.post { stopVpn() }
        }
    }

    override fun onBind(intent: Intent): IBinder? =
        if (intent.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (vpnInterface == null) {
            startVpn()
        }
        return START_NOT_STICKY
    }

    private fun startVpn() {
        val proxy = keyStorage.proxy
        vpnInterface = Builder()
            .setSession(proxy.host)
            .addAddress("10.0.0.2", 32)
            .addRoute("0.0.0.0", 0)
            .addDisallowedApplication(packageName)
            .establish()
        if (vpnInterface == null) {
            stopVpn()
        } else {
            send("start")
            handler.postDelayed(countDown, 1000)
        }
    }

    private fun stopVpn() {
        closeVpn()
        send("stop")
        stopSelf()
    }

    private fun closeVpn() {
        handler.removeCallbacks(countDown)
        vpnInterface?.close()
        vpnInterface = null
    }

    override fun onRevoke() {
        stopVpn()
    }

    override fun onDestroy() {
        closeVpn()
        super.onDestroy()
    }

    private fun send(update: String) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(TAG).putExtra("update", update))
    }

    companion object {
        val TAG = "ProxyService"
    }
}
