/*
 * Sets up the application process and holds state that screens share through it. A lazily built
 * Kodein container gives every consumer the same storage, network and view-model-factory
 * singletons, and onCreate starts Firebase, remote config with local defaults, Yandex metrics and
 * a process lifecycle observer that writes foreground flags into the companion object. It also
 * keeps a small pool of muted, looping ExoPlayer instances (three position slots plus one service
 * player), all released together by clearPlayers. Interstitial loading and showing go through one
 * AdHelper, and showInter by default asks for the next ad as soon as one is shown.
 */
package com.drataro.wallpaperslive3d

import android.app.Activity
import android.content.res.Resources
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.drataro.wallpaperslive3d.ad.AdHelper
import com.drataro.wallpaperslive3d.ad.AdManager
import com.drataro.wallpaperslive3d.data.feed.FeedViewModelFactory
import com.drataro.wallpaperslive3d.data.network.ApiProxyService
import com.drataro.wallpaperslive3d.data.network.WallService
import com.drataro.wallpaperslive3d.data.storage.DataStorage
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.screen.detail.DetailFragment
import com.drataro.wallpaperslive3d.screen.detail.DetailViewModelFactory
import com.drataro.wallpaperslive3d.screen.main.MainViewModelFactory
import com.drataro.wallpaperslive3d.screen.proxy.ProxyViewModelFactory
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.androidXModule
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

class Delegate : MultiDexApplication(), KodeinAware {

    /**
     * Slots are filled lazily by getSimpleExoPlayer and shared by every position that maps to the
     * same index.
     */
    private val players = arrayListOf<SimpleExoPlayer?>(null, null, null)
    private var playerService: SimpleExoPlayer? = null

    /**
     * Each binding is a singleton, so every caller gets one shared instance; each instance()
     * argument is resolved from another binding here or from androidXModule.
     */
    override val kodein: Kodein = Kodein.lazy {
        import(androidXModule(this@Delegate))
        bind() from singleton { KeyStorage(instance()) }
        bind() from singleton { DataStorage(instance(), instance()) }
        bind() from singleton { WallService() }
        bind() from singleton { ApiProxyService() }
        bind() from singleton { FeedViewModelFactory(instance(), instance()) }
        bind() from singleton { MainViewModelFactory(instance()) }
        bind() from singleton { DetailViewModelFactory(instance()) }
        bind() from singleton { ProxyViewModelFactory(instance()) }
    }

    /**
     * Written by ApplicationObserver. TIME_GO_TO_FOREGROUND holds the time the process went to the
     * background, and IS_NEED_SHOW_INTER becomes true on every ON_STOP and false only in onCreate.
     */
    companion object {
        var IS_NEED_SHOW_INTER = false
        var IN_FOREGROUND = false
        var TIME_GO_TO_FOREGROUND = 0L
    }

    fun getSimpleExoPlayer(position: Int) : SimpleExoPlayer {
        // Example: positions 1, 4 and 7 all map to slot 1 and get the same player, so at most
        // three slot players exist at once.
        val idx = position % 3
        if (players[idx] == null) {
            players[idx] = createPlayer()
        }
        return players[idx]!!
    }

    private fun createPlayer() : SimpleExoPlayer {
        val player = SimpleExoPlayer.Builder(this).build()
        // Playback errors are only logged under DetailFragment's tag; the player is neither
        // stopped nor rebuilt here.
        player.addListener(object : Player.EventListener {

            override fun onPlayerError(error: ExoPlaybackException) {
                Log.d(DetailFragment.TAG, "${error.message}")
            }
        })
        player.volume = 0f
        player.repeatMode = Player.REPEAT_MODE_ALL
        return player
    }

    fun getServicePlayer() : SimpleExoPlayer {
        if (playerService == null) {
            playerService = createPlayer()
        }
        return playerService!!
    }

    override fun onCreate() {
        super.onCreate()

        clearPlayers()

        // Firebase
        FirebaseApp.initializeApp(this)
        Firebase.analytics

        // Remote config
        val configSettings = remoteConfigSettings { minimumFetchIntervalInSeconds = 3600 }
        Firebase.remoteConfig.setConfigSettingsAsync(configSettings)
        Firebase.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        val config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex)).build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)

        val appLifecycleListener = ProcessLifecycleOwner.get()
        // ProcessLifecycleOwner reports the app as a whole, so ON_STOP means no activity is
        // visible, not just one screen closing.
        appLifecycleListener.lifecycle.addObserver(ApplicationObserver())

        IS_NEED_SHOW_INTER = false
    }

    /**
     * Each player is released before its reference is dropped, so the next getSimpleExoPlayer or
     * getServicePlayer call builds a new one.
     */
    fun clearPlayers() {
        // Player
        playerService?.release()
        playerService = null
        for (i in 0..players.lastIndex) {
            players[i]?.release()
            players[i] = null
        }
    }

    class ApplicationObserver : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onForeground() {
            IN_FOREGROUND = true
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onBackground() {
            IS_NEED_SHOW_INTER = true
            IN_FOREGROUND = false
            TIME_GO_TO_FOREGROUND = System.currentTimeMillis()
        }
    }

    var adManager: AdManager? = null
    /**
     * Created with canShowInterAfterLoading false, so a finished load only notifies until
     * showInter flips that flag.
     */
    var adHelper: AdHelper = AdHelper(false)

    fun loadIfNeed(activity: Activity) {
        // isInterLoaded is false while a load is still pending and also once the ad has gone on
        // screen, so either case starts a new load.
        if (!adHelper.isInterLoaded()) {
            loadInter(activity)
        }
    }

    fun loadInter(tempActivity: Activity) {
        // Passing null replaces any InterCallback set earlier, so loads started here report to no
        // callback.
        adHelper.initInterAds(tempActivity, null)
    }

    fun showInter(activity: Activity, isNeedLoadNext: Boolean = true): Boolean {
        val isShowed = adHelper.showLoadedAd(activity)
        // The next load starts at once and sets the status to LOADING; the ad just shown keeps its
        // own dismiss handler.
        if (isNeedLoadNext) {
            loadInter(activity)
        }
        return isShowed
    }
}

/**
 * Divides by density and truncates: at density 2.0, 101.dp is 50.
 */
val Int.dp: Int get() = (this / Resources.getSystem().displayMetrics.density).toInt()

/**
 * At density 2.75, 10.px is 27.5, truncated to 27.
 */
val Int.px: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun View.setAllEnabled(enabled: Boolean) {
  // Recursion reaches nested groups at any depth, not only direct children.
  isEnabled = enabled
  (this as? ViewGroup)?.children?.forEach { child -> child.setAllEnabled(enabled) }
}
