package com.drataro.wallpaperslive3d.ad

import com.google.android.gms.ads.nativead.NativeAd

/**
 * Native load results, with both hooks defaulting to doing nothing.
 */
interface NativeCallBack {
    fun onNativeLoaded(nativeAd: NativeAd){}
    fun onNativeFailed(){}
}
