/*
 * Keeps a list of loaded native ads and starts new loads through an AdHelper, but only while
 * KeyStorage says the user is not premium and native ads are enabled. AdManager passes itself to
 * the helper as the NativeCallBack. Each loaded ad is wrapped with a rising index, added to the
 * list and forwarded to otherNativeCallback. Load failures, and the premium or disabled case,
 * reach that callback as onNativeWrapperFailed. Callers count views on a wrapper and hand it back
 * to destroyWrapper.
 */
package com.drataro.wallpaperslive3d.ad

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.nativead.NativeAd
import com.drataro.wallpaperslive3d.data.storage.KeyStorage

class AdManager(
    val keyStorage: KeyStorage,
    val context: Context,
    var otherNativeCallback: OnNativeAdWrapperCallback? = null
) : NativeCallBack {

    private val adHelper = AdHelper(false)
    private var nativeAdWrappers = ArrayList<NativeAdWrapper>()
    private var index = 0

    fun hasAd(): Boolean{
        return nativeAdWrappers.isNotEmpty()
    }

    /**
     * Returns the newest wrapper already held, or null. A load started here only arrives later
     * through onNativeLoaded, and none is started while the helper reports LOADING.
     */
    fun getAd(isNeedLoad: Boolean = true): NativeAdWrapper?{
        if (!keyStorage.isPremium && keyStorage.isNativeEnabled) {
            if (adHelper.getNativeStatus() != AdHelper.LOADING && isNeedLoad){
                adHelper.initNative(context, this)
            }
        } else {
            otherNativeCallback?.onNativeWrapperFailed()
        }
        return getLoadedAd()
    }

    private fun clear() {
    }

    private fun getLoadedAd(): NativeAdWrapper?{
        return if (!keyStorage.isPremium && keyStorage.isNativeEnabled) {
            if (nativeAdWrappers.isEmpty()){
                null
            } else {
                nativeAdWrappers[nativeAdWrappers.size - 1]
            }
        } else {
            null
        }
    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        Log.d("Loaded ads", "onNativeLoaded")
        // The post-increment gives the first wrapper index 0 and leaves the counter at 1.
        val wrapper = NativeAdWrapper(index = index++, nativeAd = nativeAd)
        nativeAdWrappers.add(wrapper)
        otherNativeCallback?.onNativeWrapperLoaded(wrapper)
    }

    override fun onNativeFailed() {
        otherNativeCallback?.onNativeWrapperFailed()
    }

    /**
     * Frees a wrapper only once its view count reaches zero and at least one other wrapper
     * remains. For example, a count of 1 drops to 0 with two wrappers held, so this one is
     * destroyed and one is left.
     */
    fun destroyWrapper(wrapper: NativeAdWrapper?) {
        wrapper?.let {
            it.countView--
            if (nativeAdWrappers.size > 1 && it.countView == 0 && wrapper.index < index) {
                it.nativeAd.destroy()
                nativeAdWrappers.remove(it)
            }
        }
    }

    /**
     * Releases the helper and every held ad, leaving the list empty.
     */
    fun destroyAllAds(){
        adHelper.destroy()
        nativeAdWrappers.forEach {
            it.nativeAd.destroy()
        }
        nativeAdWrappers.clear()
    }

    interface OnNativeAdWrapperCallback {
        fun onNativeWrapperLoaded(nativeAdWrapper: NativeAdWrapper)
        fun onNativeWrapperFailed()
    }
}
