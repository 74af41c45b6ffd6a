/*
 * Builds the settings screen: it sets the title and, for users who are not premium and only while
 * native ads are enabled, loads a native ad into the ad container. The nativeAd field holds the
 * loaded ad from the load callback until onDestroy releases it. The remaining methods each take a
 * View and start one action: proxy screen, privacy screen, support email, store rating or a share
 * sheet.
 */
package com.drataro.wallpaperslive3d.screen.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.ads.nativead.NativeAd
import com.drataro.wallpaperslive3d.setAllEnabled
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.ad.AdHelper
import com.drataro.wallpaperslive3d.ad.NativeCallBack
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.screen.parent.ParentActivity
import com.drataro.wallpaperslive3d.screen.pp.PPActivity
import com.drataro.wallpaperslive3d.screen.proxy.ProxyActivity
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

class SettingsActivity : ParentActivity(R.layout.activity_settings), KodeinAware{

    override val kodein: Kodein by kodein()
    private val keyStorage: KeyStorage by instance()
    private val adHelper = AdHelper()

    private var nativeAd: NativeAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.set)
        // Premium users, and any user while native ads are disabled, get no ad request at all.
        if(!keyStorage.isPremium && keyStorage.isNativeEnabled){
            adHelper.initNative(this, object: NativeCallBack {
                override fun onNativeLoaded(nativeAd: NativeAd) {
                    super.onNativeLoaded(nativeAd)
                    // Stored before the view lookup so onDestroy can release the ad even when it
                    // is never shown.
                    this@SettingsActivity.nativeAd = nativeAd
                    // The nullable lookup means a layout without rlAd keeps the ad but skips
                    // showing it.
                    findViewById<RelativeLayout?>(R.id.rlAd)?.let {
                        AdHelper.populateNativeAdView(layoutInflater, nativeAd, it)
                        // The flag is applied after the view is filled, so setAllEnabled(false)
                        // acts on the populated ad content.
                        if(keyStorage.isNativeClickDisabled){
                            findViewById<RelativeLayout>(R.id.rlAd).setAllEnabled(false)
                        }
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe call covers the case where no ad was loaded.
        nativeAd?.destroy()
    }

    fun close(v: View){
        onBackPressed()
    }

    fun openProxy(v: View){
        startActivity(Intent(this, ProxyActivity::class.java))
    }
    
    fun openPrivacy(v: View){
        startActivity(Intent(this, PPActivity::class.java))
    }

    fun openSupport(v: View){
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        // Both parts are URI-encoded so spaces and symbols survive, e.g. an app name "My App"
        // becomes "My%20App" in the subject.
        emailIntent.data = Uri.parse("mailto:" + Uri.encode(getString(R.string.set_email_send_to))
            + "?subject=" + Uri.encode(getString(R.string.app_name)))
        try {
            startActivity(emailIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.set_email_app_not_found), Toast.LENGTH_LONG).show()
        }
    }

    fun openEstimate(v: View) {
        val appPackageName = packageName // package name of the app
        try {
            // The market scheme targets an installed store app, and the catch falls back to the
            // web page for the same package id.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    fun openInvite(v: View) {
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        val shareText = getString(R.string.set_share_text)
        // The share string is a format pattern whose first argument is the app name and second the
        // package name.
        val fullText = String.format(
            shareText,
            getString(R.string.app_name),
            packageName
        )

        sharingIntent.putExtra(Intent.EXTRA_TEXT, fullText)
        sharingIntent.type = "text/plain"
        startActivity(sharingIntent)
    }
}
