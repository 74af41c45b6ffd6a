/*
 * Shows a Google native ad in a RecyclerView row. The constructor finds the asset views once,
 * registers them with the NativeAdView and may disable the row. bind fills those registered views
 * from a NativeAd and hands the ad over only at the end.
 */
package com.drataro.wallpaperslive3d.screen.holders

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.setAllEnabled

class AdHolder(keyStorage: KeyStorage, itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val adView: NativeAdView = itemView.findViewById(R.id.nativeAdView)
    private val icon: ImageView = itemView.findViewById(R.id.icon)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val text: TextView = itemView.findViewById(R.id.text)
    private val cta: Button = itemView.findViewById(R.id.cta)
    private val media: MediaView = itemView.findViewById(R.id.media)

    init {
        // Register the asset views with the native ad view.
        adView.mediaView = media
        adView.headlineView = title
        adView.bodyView = text
        adView.callToActionView = cta
        adView.iconView = icon

        // When the stored flag is set, setAllEnabled(false) runs once on the root view at
        // creation. bind never re-enables the views, so the row stays disabled for the holder's
        // whole life.
        if (keyStorage.isNativeClickDisabled) {
            itemView.setAllEnabled(false)
        }
    }

    fun bind(nativeAd: NativeAd) {

        (adView.headlineView as TextView).text = nativeAd.headline

        // A missing body leaves its view INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        val mediaContent = nativeAd.mediaContent
        // Media is collapsed with GONE when absent; otherwise its content is passed to the
        // MediaView.
        if (mediaContent == null) {
            adView.mediaView.visibility = View.GONE
        } else {
            adView.mediaView.visibility = View.VISIBLE
            adView.mediaView.mediaContent = mediaContent
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = nativeAd.callToAction
        }

        // The icon view is hidden on every bind, whether or not the ad has an icon.
        adView.iconView.visibility = View.GONE

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd)
    }
}
