/*
 * Loads one native ad through AdHelper, then binds it into a newly inflated ad list row once for
 * each nativeStatus value. The test checks that AdHolder copies the headline into the title and
 * keeps the call-to-action visible. The button is enabled only when the status is 1.
 */
package com.drataro.wallpaperslive3d.screen.holders

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.ad.AdHelper
import com.drataro.wallpaperslive3d.ad.NativeCallBack
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdHolderTest {

    @Test
    fun fillsTheListRowAndDisablesItWhenNativeClicksAreOff() {
        val context = RuntimeEnvironment.getApplication()
        var ad: NativeAd? = null
        AdHelper().initNative(context, object : NativeCallBack {
            override fun onNativeLoaded(nativeAd: NativeAd) { ad = nativeAd }
        })
        // Idling the main looper lets the queued load work run, so the callback has set ad before
        // ad!! reads it.
        shadowOf(Looper.getMainLooper()).idle()
        val keyStorage = KeyStorage(context)
        // Status 1 expects an enabled button and 2 a disabled one. The same ad is reused, but each
        // pass inflates a new row so the first bind leaves nothing behind.
        for (status in listOf(1, 2)) {
            keyStorage.nativeStatus = status
            // A throwaway FrameLayout parent with attachToRoot false gives the row its layout
            // params without adding it anywhere.
            val row = LayoutInflater.from(context).inflate(R.layout.layout_ad_list, FrameLayout(context), false)
            AdHolder(keyStorage, row).bind(ad!!)
            assertEquals(ad!!.headline, row.findViewById<TextView>(R.id.title).text.toString())
            assertEquals(View.VISIBLE, row.findViewById<View>(R.id.cta).visibility)
            assertEquals(status == 1, row.findViewById<View>(R.id.cta).isEnabled)
        }
    }
}
