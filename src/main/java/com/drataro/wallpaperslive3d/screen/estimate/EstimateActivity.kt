/*
 * Asks the user to rate the app and closes itself after either button.
 */
package com.drataro.wallpaperslive3d.screen.estimate

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.drataro.wallpaperslive3d.R

/**
 * The rate prompt: rate opens the app's store page, close leaves it.
 */
class EstimateActivity : AppCompatActivity(R.layout.activity_estimate) {

    fun rate(v: View) {
        try {
            // The store app's scheme is tried first. If nothing handles it, the catch below opens
            // the web store page instead, and the prompt finishes either way.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
        finish()
    }

    fun close(v: View) {
        finish()
    }
}
