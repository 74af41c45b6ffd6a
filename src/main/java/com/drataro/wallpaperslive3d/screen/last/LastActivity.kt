/*
 * Shows the activity_last layout for two seconds and then closes itself.
 */
package com.drataro.wallpaperslive3d.screen.last

import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

import com.drataro.wallpaperslive3d.R

class LastActivity : AppCompatActivity(R.layout.activity_last) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The finish call is posted to this thread's looper with a 2000 ms delay; myLooper is
        // non-null because onCreate runs on the main thread.
        Handler(Looper.myLooper()!!).postDelayed({
            finish()
        }, 2000)
    }
}
