/*
 * Shows the privacy policy page, with a fixed title and a fixed online document loaded into the
 * WebView.
 */
package com.drataro.wallpaperslive3d.screen.pp

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.drataro.wallpaperslive3d.R

class PPActivity : AppCompatActivity(R.layout.activity_pp) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.privacy)

        findViewById<WebView>(R.id.webView).settings.apply {
            // Starts zoomed out so the page fits the view width.
            loadWithOverviewMode = true
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()
        findViewById<WebView>(R.id.webView).loadUrl("https://docs.google.com/document/d/DOCUMENT_ID/edit?usp=sharing")
    }

    /**
     * The close button in the layout goes through the normal back handling.
     */
    fun close(v: View) {
        onBackPressed()
    }
}
