/*
 * Loads and shows AdMob interstitial and native ads, each with a fallback over three ad unit ids:
 * it tries index 2 first and steps down one index on each load failure. Interstitial results go
 * through interLoaded and interFailed, which show the ad at once, hold it until setResume(true),
 * or only notify InterCallback, depending on canShowInterAfterLoading and the resume state. Native
 * results go to NativeCallBack, with one AdLoader kept per unit index for reuse. Both status
 * fields use the companion LOADING, LOADED and FAIL codes, and populateNativeAdView inflates and
 * fills one of three ad layouts.
 */
package com.drataro.wallpaperslive3d.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.drataro.wallpaperslive3d.R

/**
 * canShowInterAfterLoading decides whether a loaded ad shows itself or only notifies; showLoadedAd
 * sets it true and it goes false once an ad appears.
 */
class AdHelper @JvmOverloads constructor(
    var canShowInterAfterLoading: Boolean = false,
) {

    var interCallback: InterCallback? = null
    private val adRequest = AdRequest.Builder().build()
    /**
     * Set when a result arrived while paused; setResume replays that result on resume.
     */
    private var isAdNeedShow = false
    private var interstitial: InterstitialAd? = null
    private var interStatus = FAIL
    private var nativeStatus = FAIL
    var nativeCallback: NativeCallBack? = null
    /**
     * One loader per ad unit index, built on first use and kept until destroy.
     */
    private val adLoaders = arrayListOf<AdLoader?>(null, null, null)
    private var isResume = true

    fun initInterAds(activity: Activity, interCallback: InterCallback? = null) {
        Log.d(TAG, "initInterAd")
        val ids = Array(3) { i: Int ->
            when (i) {
                0 -> R.string.ad_inter_all
                1 -> R.string.ad_inter_all2
                2 -> R.string.ad_inter_all3
                else -> 0
            }
        }
        this.interCallback = interCallback
        // Example: if every unit fails, loads go ids[2], ids[1], ids[0] and only then does
        // interFailed run.
        initInterAd(activity, 2, ids)
    }


    private fun initInterAd(activity: Activity, adsIndex: Int, ids: Array<Int>) {
        Log.d(TAG, "initInterAd $adsIndex")
        val AD_UNIT_ID = activity.getString(ids[adsIndex])
        // Set again at every fallback step, so the status stays LOADING through the whole chain.
        interStatus = LOADING
        InterstitialAd.load(activity, AD_UNIT_ID, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAdLoaded: InterstitialAd) {
                super.onAdLoaded(interstitialAdLoaded)
                Log.d("adhelper", "onInterLoaded")
                this@AdHelper.interstitial = interstitialAdLoaded
                interstitialAdLoaded.fullScreenContentCallback = object : FullScreenContentCallback() {
                    // A later ad may have loaded while this one was on screen; only this ad's
                    // own state is cleared.
                    override fun onAdDismissedFullScreenContent() {
                        // Example: ad A is on screen and ad B loads into interstitial; A's
                        // dismissal sees B, leaves B and LOADED in place, yet still reports
                        // onInterClosed.
                        if (interstitial == null || interstitial === interstitialAdLoaded) {
                            interstitial = null
                            interStatus = FAIL
                        }
                        interCallback?.onInterClosed()
                    }

                    // An ad that fails to show is closed the same way.
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        onAdDismissedFullScreenContent()
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Clearing the reference makes isInterLoaded false while the ad is on
                        // screen, though interStatus stays LOADED until dismissal.
                        interstitial = null
                        canShowInterAfterLoading = false
                        interCallback?.onInterShowed()
                    }
                }
                interStatus = LOADED
                // With canShowInterAfterLoading true this shows the ad right away, provided the
                // screen is resumed.
                interLoaded(activity)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                Log.d("adhelper", "onInterFailed")
                if (adsIndex > 0) initInterAd(activity, adsIndex - 1, ids)
                else {
                    interstitial = null
                    interStatus = FAIL
                    interFailed()
                }
            }
        })
    }


    fun isInterLoaded(): Boolean {
        return interstitial != null
    }

    fun showLoadedAd(activity: Activity): Boolean {
        // The flag is set even when nothing is loaded, so a load that finishes later shows itself
        // instead of only notifying.
        canShowInterAfterLoading = true
        if (interStatus == LOADED) {
            interLoaded(activity)
            return true
        }
        return false
    }

    fun setResume(resume: Boolean, activity: Activity) {
        isResume = resume
        // A held result is replayed only if both flags are still set; a LOADING status is left to
        // its own callback.
        if (isResume && canShowInterAfterLoading && isAdNeedShow) {
            if (interStatus == LOADED) interLoaded(activity)
            else if (interStatus == FAIL) interFailed()
        }
    }

    fun getInterStatus(): Int {
        return interStatus
    }

    fun getNativeStatus(): Int {
        return nativeStatus
    }

    /**
     * Drops the held ad and all loaders but keeps callbacks and flags as they are.
     */
    fun destroy() {
        interstitial = null
        interStatus = FAIL
        nativeStatus = FAIL
        repeat(adLoaders.size) { adLoaders[it] = null }
    }

    private fun interLoaded(context: Activity) {
        // With the flag false, only onInterLoaded fires; with it true, a resumed screen shows the
        // ad and a paused one defers it.
        if (canShowInterAfterLoading) {
            if (isResume) {
                isAdNeedShow = false
                interstitial?.show(context)
            } else isAdNeedShow = true
        } else interCallback?.onInterLoaded()
    }

    private fun interFailed() {
        // onInterFailed fires in every branch; when resumed, onInterClosed fires first, and when
        // paused, isAdNeedShow makes setResume call this again.
        if (canShowInterAfterLoading) {
            if (isResume) {
                isAdNeedShow = false
                interCallback?.onInterClosed()
            } else isAdNeedShow = true
            interCallback?.onInterFailed()
        } else interCallback?.onInterFailed()
    }

    fun initNative(context: Context, callback: NativeCallBack?) {
        nativeCallback = callback
        initLoader(
            context, 2, arrayOf(
                R.string.ad_native_all,
                R.string.ad_native_all2,
                R.string.ad_native_all3
            )
        )
    }

    private fun initLoader(context: Context, adsIndex: Int, ids: Array<Int>) {
        Log.d(TAG, "initLoader $adsIndex")
        val AD_UNIT_ID = context.getString(ids[adsIndex])
        nativeStatus = LOADING

        // A reused loader keeps the context and ids from its first build, but its callbacks read
        // nativeCallback when they fire, so the latest initNative callback gets the result.
        if (adLoaders[adsIndex] == null) {
            adLoaders[adsIndex] =
                AdLoader.Builder(context, AD_UNIT_ID)
                    .forNativeAd { nativeAd ->
                        Log.d("adhelper", "onNativeLoaded")
                        nativeStatus = LOADED
                        nativeCallback?.onNativeLoaded(nativeAd)
                    }.withAdListener(object : AdListener() {
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            Log.d("adhelper", "onNativeFailed")
                            // Same step-down as the interstitial chain: index 2, then 1, then 0,
                            // then onNativeFailed.
                            if (adsIndex > 0) initLoader(context, adsIndex - 1, ids)
                            else {
                                nativeStatus = FAIL
                                nativeCallback?.onNativeFailed()
                            }
                        }
                    })
                    .withNativeAdOptions(
                        NativeAdOptions.Builder()
                            .setVideoOptions(
                                VideoOptions.Builder()
                                    .setStartMuted(true)
                                    .build()
                            )
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                            .build()
                    )
                    .build()
        }
        // A fresh request is sent on every call, even when an earlier one already succeeded.
        adLoaders[adsIndex]!!.loadAd(adRequest)
    }


    companion object {
        val TAG = "AdHelper"

        const val LOADING = 0
        const val LOADED = 1
        const val FAIL = 2

        /**
         * Layout types for populateNativeAdView: LIST and SMALL pick their own layouts and any
         * other value uses the main layout.
         */
        const val DISABLED = 0
        const val MAIN = 1
        const val LIST = 2
        const val SMALL = 3

        const val DEFAULT = 1
        const val NO_CLICK = 2

        fun populateNativeAdView(
            inflater: LayoutInflater,
            nativeAd: NativeAd,
            adFrame: ViewGroup,
            type: Int = MAIN
        ) {
            // Inflated without a parent, so the root's layout params are not applied before the
            // view is added to adFrame.
            val adView = inflater.inflate(
                when (type) {
                    LIST -> R.layout.layout_ad_list
                    SMALL -> R.layout.layout_ad_small
                    else -> R.layout.layout_ad_main
                }, null
            ) as NativeAdView

            // Set the media view.
            if (type != SMALL) adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)

            // Set other ad assets.
            adView.headlineView = adView.findViewById(R.id.title)
            adView.bodyView = adView.findViewById(R.id.text)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.icon)

            (adView.headlineView as TextView).text = nativeAd.headline

            // These assets may be missing, so check before displaying them.
            if (nativeAd.body == null) {
                // INVISIBLE keeps the body's space in the layout, whereas the GONE used for media
                // and icon collapses it.
                adView.bodyView.visibility = View.INVISIBLE
            } else {
                adView.bodyView.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = nativeAd.body
            }

            // SMALL layouts never get a mediaView assigned, so this block is skipped for them.
            if (type != SMALL) {
                if (nativeAd.mediaContent == null) {
                    adView.mediaView.visibility = View.GONE
                } else {
                    adView.mediaView.visibility = View.VISIBLE
                    adView.mediaView.mediaContent = nativeAd.mediaContent
                }
            }

            if (nativeAd.callToAction == null) {
                adView.callToActionView.visibility = View.INVISIBLE
            } else {
                adView.callToActionView.visibility = View.VISIBLE
                (adView.callToActionView as TextView).text = nativeAd.callToAction
            }

            // An icon is filled in only for SMALL; for other types with an icon, the icon view
            // keeps whatever state its layout gives it.
            if (nativeAd.icon == null) {
                adView.iconView.visibility = View.GONE
            } else if (type == SMALL) {
                (adView.iconView as ImageView).setImageDrawable(nativeAd.icon!!.drawable)
                adView.iconView.visibility = View.VISIBLE
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(nativeAd)
            // Ensure that the parent view doesn't already contain an ad view.
            adFrame.removeAllViews()
            // Place the AdView into the parent.
            adFrame.addView(adView)
        }
    }
}
