/*
 * A pass-through screen. makeIntent stores a screen type code in the launch intent, onCreate reads
 * it into type, and close starts the matching activity and finishes this one. The back button also
 * routes through close. Each target is started with CLEAR_TOP and SINGLE_TOP, so an instance
 * already in the task is brought forward, with the activities above it removed, instead of a new
 * copy being created.
 */
package com.drataro.wallpaperslive3d.screen.transparent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.CONGRAT
import com.drataro.wallpaperslive3d.KEY_TYPE
import com.drataro.wallpaperslive3d.PROXY
import com.drataro.wallpaperslive3d.REOPEN
import com.drataro.wallpaperslive3d.SPLASH
import com.drataro.wallpaperslive3d.screen.congr.CongrActivity
import com.drataro.wallpaperslive3d.screen.navigation.NavigationActivity
import com.drataro.wallpaperslive3d.screen.open_again.OpenAgainActivity
import com.drataro.wallpaperslive3d.screen.proxy.ProxyActivity
import com.drataro.wallpaperslive3d.screen.splash.SplashActivity

class TransparentActivity : AppCompatActivity(R.layout.activity_transparent) {

    private var type = SPLASH

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a KEY_TYPE extra the field keeps its default of SPLASH, so a bare launch leads to
        // SplashActivity on close.
        type = intent.getIntExtra(KEY_TYPE, type)
    }

    /**
     * The View argument is never read, so any view, even a throwaway one, works as the caller.
     */
    fun close(view: View) {
        // Types SPLASH to PROXY (1 to 4) each pick a screen, and any other value, including 0 or a
        // negative, falls through to NavigationActivity.
        when (type) {
            SPLASH -> startActivity(Intent(this, SplashActivity::class.java).apply {
                this.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            })
            CONGRAT -> startActivity(Intent(this, CongrActivity::class.java).apply {
                this.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            })
            REOPEN -> startActivity(Intent(this, OpenAgainActivity::class.java).apply {
                this.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            })
            PROXY -> startActivity(Intent(this, ProxyActivity::class.java).apply {
                this.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            })
            else -> startActivity(Intent(this, NavigationActivity::class.java).apply {
                this.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            })
        }
        // Finishing after the start call keeps this screen from staying in the back stack when the
        // target is newly created rather than reached by clearing.
        finish()
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so back never just closes this screen and always goes
        // on to the screen chosen by type.
        close(View(this))
    }

    companion object {
        /**
         * Only the type code is packed, and onCreate reads it back under the same KEY_TYPE key.
         */
        fun makeIntent(context: Context, type: Int): Intent {
            val intent = Intent(context, TransparentActivity::class.java)
            intent.putExtra(KEY_TYPE, type)
            return intent
        }
    }
}
