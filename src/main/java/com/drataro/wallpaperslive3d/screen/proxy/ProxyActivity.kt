/*
 * Drives a single screen that turns a VPN-backed proxy on and off with a draggable switch, shows a
 * countdown of remaining connection time, and sells extra time through interstitial and native
 * ads. A numeric status held in the view model is the hub: its observer copies each value into the
 * local status field and renders it in updateStatus, which can itself write a new status back. A
 * connect runs LOADING, then LOADED (set by the proxy observer), then VPN consent in launchVpn and
 * onActivityResult, then SERVICE_LAUNCHED, and finally LOADED_ALL once the service broadcasts
 * "start" and the interstitial callbacks fire. A bound IVpnService answers whether the VPN is
 * running.
 */
package com.drataro.wallpaperslive3d.screen.proxy

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.CompoundButton
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.ads.nativead.NativeAd
import com.drataro.wallpaperslive3d.IVpnService
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.px
import com.drataro.wallpaperslive3d.setAllEnabled
import com.drataro.wallpaperslive3d.ERROR
import com.drataro.wallpaperslive3d.LOADED
import com.drataro.wallpaperslive3d.LOADED_ALL
import com.drataro.wallpaperslive3d.LOADING
import com.drataro.wallpaperslive3d.NOT_INIT
import com.drataro.wallpaperslive3d.PROXY
import com.drataro.wallpaperslive3d.RC_VPN
import com.drataro.wallpaperslive3d.SERVICE_LAUNCHED
import com.drataro.wallpaperslive3d.TIME_OVER
import com.drataro.wallpaperslive3d.ad.AdHelper
import com.drataro.wallpaperslive3d.ad.InterCallback
import com.drataro.wallpaperslive3d.ad.NativeCallBack
import com.drataro.wallpaperslive3d.data.model.Proxy
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.screen.parent.ParentActivity
import com.drataro.wallpaperslive3d.screen.transparent.TransparentActivity
import com.drataro.wallpaperslive3d.service.ProxyService
import com.drataro.wallpaperslive3d.view.CustomSwitch

import kotlinx.android.synthetic.main.activity_proxy.*

import net.typeblog.socks.Utility

import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

/**
 * Acts as its own listener for the switch, the interstitial callbacks and native-ad loading, so
 * each of those flows ends back in this class.
 */
class ProxyActivity : ParentActivity(R.layout.activity_proxy), KodeinAware, InterCallback, NativeCallBack,
    CustomSwitch.onDraggableSwitchListener {

    override val kodein by kodein()

    private val factory: ProxyViewModelFactory by instance()
    private val keyStorage: KeyStorage by instance()

    private lateinit var model: ProxyViewModel
    private var vpnService: IVpnService? = null
    private var adHelper: AdHelper = AdHelper(true)
    /**
     * Holds the last rendered status; LOADED reaches it only from the proxy observer, because the
     * status observer skips that value.
     */
    private var status: Int = NOT_INIT
    /**
     * Holds the value keyStorage.proxy had just before the latest load replaced it;
     * onActivityResult starts the VPN only when it is non-null.
     */
    private var proxy: Proxy? = null
    /**
     * Set when the user switches on, and cleared by updateStatus on LOADED_ALL, NOT_INIT or
     * TIME_OVER; while set, service polling and closeVpn leave the status alone.
     */
    private var isUserLaunched: Boolean = false
    /**
     * While true, a "stop" broadcast is ignored; the LOADED and ERROR branches clear it.
     */
    private var isFixLaunch: Boolean = false
    /**
     * Cached layout params of vArc, so updateArc only changes the height and asks for a new
     * layout.
     */
    private var lpArc: ConstraintLayout.LayoutParams? = null
    private var nativeAd: NativeAd? = null
    private var isResume: Boolean = false
    /**
     * Remembers a reward dialog that was asked for while paused; onResume shows it and clears the
     * flag.
     */
    private var isNeedShowAdDialog: Boolean = false
    /**
     * True between a reward request and its ad outcome; it makes the interstitial callbacks grant
     * time instead of finishing a connect.
     */
    private var isNeedReward: Boolean = false
    /**
     * Remaining time in milliseconds; onResume reloads it from keyStorage.amountSeconds, and the
     * countdown ticks overwrite it.
     */
    private var millisUntilFinish: Long = 0
    private var timer: Timer? = null

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        Log.d(TAG, "onCheckedChanged $isChecked status $status")
        if (!isChecked) {
            if (status == LOADED_ALL) {
                // Turning the switch off stops the VPN only when connected (LOADED_ALL).
                closeVpn()
            }
        } else {
            when (status) {
                TIME_OVER -> {
                    // Switching on with no time left (TIME_OVER) re-renders it, which turns the
                    // switch back off.
                    updateStatus()
                }
                LOADED_ALL, LOADING -> {
                    // already connected or connecting
                }
                else -> {
                    Log.d(TAG, "binding.model!!.load()")
                    // The ERROR, LOADED, SERVICE_LAUNCHED and NOT_INIT states all start a fresh
                    // load here.
                    model.load()
                    isUserLaunched = true
                }
            }
        }
    }

    override fun onDraggableSwitchOnMax() {

    }

    override fun onDraggableSwitchOffMin() {

    }

    override fun onDraggableSwitchOnMiddle(percentage: Int) {

        updateDraggable(percentage)
    }

    override fun onDraggableSwitchOffMiddle(percentage: Int) {

    }

    override fun onTouchEvent(v: View?, event: MotionEvent?) {
    }

    /**
     * Flag 0 omits BIND_AUTO_CREATE, so the bind attaches only to a ProxyService that is already
     * running and never starts one.
     */
    private fun createBinder() {
        if (vpnService == null) {
            val intent = Intent(this, ProxyService::class.java)
            bindService(intent, connection, 0)
        }
    }

    /**
     * Once connected, dragging no longer reshapes the arc.
     */
    private fun updateDraggable(percent: Int) {
        if (status != LOADED_ALL) {
            updateArc(percent)
        }
    }

    /**
     * The height is 240.px scaled by percent/100 plus 10.px; at 50 percent it is 120.px plus
     * 10.px, and at 100 it is 250.px.
     */
    private fun updateArc(percent: Int) {
        Log.e(TAG, percent.toString())
        lpArc?.height = ((240.px.toDouble() / 100) * percent).toInt() + 10.px
        vArc.requestLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = ViewModelProviders.of(
            this,
            factory
        ).get(ProxyViewModel::class.java)
        lpArc = vArc.layoutParams as ConstraintLayout.LayoutParams
        cSwitch.setOnDraggableSwitchListener(this)
        btnReward.setOnClickListener {
            loadRewardInter()
        }
        initNative()
        // LOADED is skipped because the proxy observer sets it itself, together with the stored
        // proxy.
        model.status.observe(this, Observer { newStatus ->
            if (newStatus != LOADED) {
                status = newStatus
                updateStatus()
            }
        })
        model.proxyLiveData.observe(this, Observer {
            if (it != null) {
                // The previous stored proxy is kept before the new one is saved.
                proxy = keyStorage.proxy
                keyStorage.proxy = it
                status = LOADED
                updateStatus()
                // Clearing the value consumes the event, so a later re-observation does not run
                // launchVpn again.
                model.proxyLiveData.value = null
            }
        })
        // The service reports "start" and "stop" through local broadcasts whose action is
        // ProxyService.TAG.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            messageReceiver,
            IntentFilter(ProxyService.TAG)
        )
        // If the service is already running from an earlier session, this bind picks it up, and
        // onServiceConnected then syncs the status.
        createBinder()
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        adHelper.setResume(true, this)
        updateLocalStatus()
        // The timer restarts from stored seconds on each resume, because onPause cancels it.
        millisUntilFinish = keyStorage.amountSeconds * 1000L
        showTimer()
        if (isNeedShowAdDialog) {
            isNeedShowAdDialog = false
            showAdDialog()
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
        adHelper.setResume(false, this)
        timer?.cancel()
    }


    /**
     * Reads false while unbound.
     */
    private val isRunning: Boolean
        get() = vpnService?.isRunning ?: false

    fun close(v: View) {
        onBackPressed()
    }

    fun updateLocalStatus() {
        if (!isUserLaunched) {
            // A user-started connect owns the status until it settles; otherwise the status
            // mirrors the service: LOADED_ALL when running, NOT_INIT when not.
            val serviceStatus = if (!isRunning) NOT_INIT else LOADED_ALL
            Log.d(TAG, "updateLocalStatus $serviceStatus")
            // LiveData dispatches every write, even an equal one, so writing only on change keeps
            // updateStatus from re-running for the same state.
            if (model.status.value == null || model.status.value != serviceStatus) {
                model.status.value = serviceStatus
            }
        }
    }

    /**
     * Returns early when unbound; otherwise a failing stop() is only logged, and the unbind still
     * runs.
     */
    private fun closeVpn() {
        Log.d(TAG, "closeVpn")
        if (vpnService == null) {
            return
        }
        try {
            vpnService?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Clearing the reference before the unbind lets onDestroy skip a second unbind of the same
        // connection.
        vpnService = null
        unbindService(connection)
        if (!isUserLaunched) {
            model.status.value = NOT_INIT
        }
    }

    private fun launchVpn() {
        // prepare returns null when VPN consent was already given; that case feeds
        // onActivityResult directly with RESULT_OK, so both paths end in one place.
        val intent = VpnService.prepare(this)
        if (intent != null) {
            startActivityForResult(intent, RC_VPN)
        } else {
            onActivityResult(RC_VPN, Activity.RESULT_OK, null)
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, binder: IBinder) {
            // The status is synced as soon as the binder arrives, because isRunning reads false
            // until then.
            vpnService = IVpnService.Stub.asInterface(binder)
            updateLocalStatus()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            vpnService = null
        }
    }

    /**
     * Renders the status into the views and may write a new status into the model, which re-enters
     * this method through the observer.
     */
    private fun updateStatus() {
        Log.d(TAG, "updateStatus $status")
        when (status) {
            LOADED_ALL -> {
                // With zero seconds left, a connected state becomes TIME_OVER instead of showing
                // the connected UI.
                if (keyStorage.amountSeconds == 0) {
                    model.status.value = TIME_OVER
                } else {
                    stopLoading()
                    showTimer()
                    viewTransparent.visibility = View.VISIBLE
                    cSwitch.changeState(true, this)
                    isUserLaunched = false
                }
            }
            LOADING -> {
                // During connecting the arc is drawn full and the switch is hidden behind the
                // spinner.
                updateArc(100)
                cSwitch.changeState(true, this)
                cSwitch.visibility = View.INVISIBLE
                ivLoading.rotate()
                ivLoading.visibility = View.VISIBLE
                timer?.cancel()
                tvStatus.text = getString(R.string.nav_connecting)
            }
            LOADED -> {
                // LOADED is not shown on screen; it only asks for VPN consent.
                isFixLaunch = false
                launchVpn()
            }
            NOT_INIT, TIME_OVER -> {
                isUserLaunched = false
                viewTransparent.visibility = View.INVISIBLE
                cSwitch.changeState(false, this)
                stopLoading()
                timer?.cancel()
                if (status == NOT_INIT) {
                    tvStatus.text = getString(R.string.nav_swipe)
                } else {
                    tvStatus.text = getString(R.string.nav_time)
                }
            }
            ERROR -> {
                // Writing NOT_INIT re-renders the idle screen before the error toast appears.
                isFixLaunch = false
                model.status.value = NOT_INIT
                Toast.makeText(this, R.string.err, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Slides the view down by 10% of its own height and back, 1500 ms each way, repeating forever.
     */
    private fun startTranslateAnimation(view: View) {
        val translate = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0.1f
        )
        translate.repeatCount = Animation.INFINITE
        translate.repeatMode = Animation.REVERSE
        translate.duration = 1500
        view.startAnimation(translate)
    }

    /**
     * Undoes the LOADING visuals: the spinner stops and hides, and the switch shows again.
     */
    private fun stopLoading() {
        ivLoading.clearAnimation()
        ivLoading.visibility = View.GONE
        cSwitch.visibility = View.VISIBLE
    }

    private fun showTimer() {
        // Counts down only while connected (LOADED_ALL), resumed and with time left.
        if (millisUntilFinish != 0L && status == LOADED_ALL && isResume) {
            timer?.cancel()
            timer = Timer(millisUntilFinish, 1000).apply {
                start()
            }
        }
    }

    /**
     * The default sum of 90 * 60 = 5400 seconds makes the toast read 90, since it shows sum / 60.
     */
    fun reward(sum: Int = 90 * 60) {
        // The grant runs one second later on the calling thread's looper, so this must be called
        // from a looper thread or myLooper()!! throws.
        Handler(Looper.myLooper()!!).postDelayed({
            keyStorage.amountSeconds += sum
            millisUntilFinish = keyStorage.amountSeconds * 1000L
            isNeedReward = false
            btnReward.visibility = View.VISIBLE
            pb.visibility = View.INVISIBLE
            timer?.cancel()
            showTimer()
            Toast.makeText(this, String.format(getString(R.string.nav_congrat), sum / 60), Toast.LENGTH_LONG)
                .show()
            // A connection held at TIME_OVER returns to LOADED_ALL once time is added and the
            // service still runs.
            if (status == TIME_OVER && isRunning) {
                model.status.value = LOADED_ALL
            }
        }, 1000)
    }

    /**
     * The countdown reaching zero hands off to the TIME_OVER state, which cancels the timer and
     * shows the time message.
     */
    private fun updateTime() {
        if (millisUntilFinish == 0L) {
            model.status.value = TIME_OVER
        } else {
            val seconds = millisUntilFinish / 1000
            // For example, 3725 seconds gives 3725/3600 = 1 hour, 125/60 = 2 minutes and 5
            // seconds, shown as 01:02:05.
            tvStatus.text = String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, (seconds % 60))
        }
    }

    /**
     * An inner class, so each tick writes the activity's millisUntilFinish and updates its status
     * text.
     */
    inner class Timer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            millisUntilFinish = millisUntilFinished

            updateTime()
        }

        override fun onFinish() {
            millisUntilFinish = 0
            updateTime()
        }
    }

    /**
     * A failed reward ad only reports an error and grants no time, and in either case the reward
     * button comes back.
     */
    override fun onInterFailed() {
        super.onInterFailed()
        if (isNeedReward) {
            isNeedReward = false
            Toast.makeText(this, R.string.err, Toast.LENGTH_LONG).show()
        }
        btnReward?.visibility = View.VISIBLE
        pb?.visibility = View.INVISIBLE
        // A failed ad still completes the connect, moving SERVICE_LAUNCHED to LOADED_ALL.
        if (status == SERVICE_LAUNCHED) {
            model.status.value = LOADED_ALL
        }
    }

    override fun onInterClosed() {
        super.onInterClosed()
        Log.d(TAG, "onInterClosed")
        // After a non-reward interstitial closes, the pending connect becomes LOADED_ALL unless
        // the switch was turned off meanwhile (NOT_INIT).
        if (!isNeedReward && status != NOT_INIT) {
            model.status.value = LOADED_ALL
        }
    }

    /**
     * Runs when the service broadcasts "start"; either path ends in onInterShowed and
     * onInterClosed, which bring the connect to LOADED_ALL.
     */
    private fun loadAd() {
        Log.d(TAG, "loadAd")
        if (!keyStorage.isPremium && keyStorage.isInterEnabled) {
            if (adHelper.getInterStatus() == AdHelper.LOADED) {
                adHelper.canShowInterAfterLoading = true
                adHelper.interCallback = this
                adHelper.showLoadedAd(this)
            } else {
                Log.d(TAG, "initInterAds")
                adHelper.canShowInterAfterLoading = true
                adHelper.initInterAds(this, this)
            }
        } else {
            // Without interstitials, both callbacks are invoked by hand, so the connect still
            // advances to LOADED_ALL and the reward dialog still opens.
            onInterShowed()
            onInterClosed()
        }
        // A native-ad refresh is requested after each connect.
        initNative()
    }

    /**
     * A reward ad grants 5400 seconds here, adding 90 * 60 straight to storage; a connect ad
     * offers the reward dialog instead.
     */
    override fun onInterShowed() {
        super.onInterShowed()
        Log.d(TAG, "onInterShowed")
        if (isNeedReward) {
            isNeedReward = false
            keyStorage.amountSeconds = keyStorage.amountSeconds + 90 * 60
            Toast.makeText(this, String.format(getString(R.string.nav_congrat), 90), Toast.LENGTH_LONG).show()
        } else {
            showAdDialog()
        }
        btnReward.visibility = View.VISIBLE
        pb.visibility = View.INVISIBLE
        // When ad clicks are disabled, a TransparentActivity tagged PROXY is opened 50 ms after
        // the ad appears.
        if (keyStorage.isInterEnabled && keyStorage.isInterClickDisabled) {
            Handler(Looper.myLooper()!!).postDelayed({
                startActivity(TransparentActivity.makeIntent(this, PROXY))
            }, 50)
        }
    }

    /**
     * Premium users and a disabled native flag get no native ad.
     */
    private fun initNative() {
        if (!keyStorage.isPremium && keyStorage.isNativeEnabled) {
            adHelper.initNative(this, this)
        }
    }

    /**
     * The button is swapped for the progress bar until an ad callback or reward() restores it;
     * without interstitials, time is granted through reward().
     */
    fun loadRewardInter() {
        btnReward.visibility = View.INVISIBLE
        pb.visibility = View.VISIBLE
        isNeedReward = true
        if (!keyStorage.isPremium && keyStorage.isInterEnabled) {
            if (adHelper.getInterStatus() == AdHelper.LOADED) {
                adHelper.canShowInterAfterLoading = true
                adHelper.interCallback = this
                adHelper.showLoadedAd(this)
            } else {
                adHelper.canShowInterAfterLoading = true
                adHelper.initInterAds(this, this)
            }
        } else {
            reward()
        }
    }

    /**
     * A late ad is dropped when rlAd is null.
     */
    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)
        if (rlAd != null) {
            // The previous native ad is destroyed before it is replaced, so only one is held at a
            // time.
            this.nativeAd?.destroy()
            this.nativeAd = nativeAd
            AdHelper.populateNativeAdView(layoutInflater, nativeAd, rlAd, AdHelper.LIST)
            if (keyStorage.isNativeClickDisabled) {
                rlAd.setAllEnabled(false)
            }
        }
    }

    /**
     * The dialog is shown only while resumed; otherwise the request is parked for onResume.
     */
    private fun showAdDialog() {
        if (isResume) {
            RewardDialog().show(supportFragmentManager, RewardDialog.TAG)
        } else {
            isNeedShowAdDialog = true
        }
    }


    /**
     * Only the RC_VPN result is handled; the other request codes fall through to the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_VPN) {
            if (resultCode != Activity.RESULT_OK) {
                // A refused consent falls back to NOT_INIT, which turns the switch off.
                model.status.value = NOT_INIT
            } else if (proxy != null) {
                // No branch in updateStatus handles SERVICE_LAUNCHED; it stays until an
                // interstitial closes or fails, and both callbacks move it to LOADED_ALL.
                model.status.value = SERVICE_LAUNCHED
                Utility.startVpn(this)
                // The service now exists, so the non-creating bind can attach; this is a no-op
                // while vpnService is set.
                createBinder()
            }
        }
    }

    /**
     * Each registration made in onCreate is undone here, and the ad objects are released.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
        // Unbinds only while a binder is held, since closeVpn and onServiceDisconnected already
        // clear it.
        if (vpnService != null) unbindService(connection)
        nativeAd?.destroy()
        adHelper.destroy()
    }

    /**
     * Reads the "update" extra; other values are ignored.
     */
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val command = intent.getStringExtra("update")
            Log.d(TAG, "onReceive $command")
            when (command) {
                "start" -> {
                    loadAd()
                }
                "stop" -> {
                    // A "stop" from the service resets the screen to NOT_INIT unless isFixLaunch
                    // is set.
                    if (!isFixLaunch) {
                        model.status.value = NOT_INIT
                    }
                }
            }
        }
    }

    companion object {
        val TAG = "ProxyActivity"
    }
}
