/*
 * Forwards straight to NavigationActivity and shows nothing of its own.
 */
package com.drataro.wallpaperslive3d.screen.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.drataro.wallpaperslive3d.screen.navigation.NavigationActivity

/**
 * The launcher: opens the main screen and closes.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, NavigationActivity::class.java))
        // Finishing here means Back from the main screen does not come back to this activity.
        finish()
    }
}
