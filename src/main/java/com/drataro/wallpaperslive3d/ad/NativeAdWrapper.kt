package com.drataro.wallpaperslive3d.ad

import com.google.android.gms.ads.nativead.NativeAd

/**
 * Holds a native ad with its view count and the load-order index that AdManager assigns.
 */
data class NativeAdWrapper(var countView: Int = 0, var nativeAd: NativeAd, var index: Int)
