package com.drataro.wallpaperslive3d.ad

/**
 * Interstitial event hooks with empty defaults, so implementers override only what they need.
 */
interface InterCallback {
    fun onInterShowed(){}
    fun onInterClicked(){}
    fun onInterFailed(){}
    fun onInterLoaded(){}
    fun onInterClosed(){}
}
