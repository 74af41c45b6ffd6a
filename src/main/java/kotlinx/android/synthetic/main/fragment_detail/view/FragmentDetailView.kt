/**
 * The views of fragment_detail as properties of its root View, written by hand in the place of the
 * Kotlin Android Extensions plugin, which only Gradle runs.
 */
package kotlinx.android.synthetic.main.fragment_detail.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.drataro.wallpaperslive3d.R
import com.google.android.exoplayer2.ui.PlayerView

val View.viewShadow: View get() = findViewById(R.id.viewShadow)
val View.livSave: LinearLayout get() = findViewById(R.id.livSave)
val View.tvRetry: TextView get() = findViewById(R.id.tvRetry)
val View.rlMain: RelativeLayout get() = findViewById(R.id.rlMain)
val View.rlStart: RelativeLayout get() = findViewById(R.id.rlStart)
val View.llLoading: LinearLayout get() = findViewById(R.id.llLoading)
val View.llError: LinearLayout get() = findViewById(R.id.llError)
val View.ivPreview: ImageView get() = findViewById(R.id.ivPreview)
val View.playerView: PlayerView get() = findViewById(R.id.playerView)
val View.rlGlwp: RelativeLayout get() = findViewById(R.id.rlGlwp)
val View.rlAd2: RelativeLayout get() = findViewById(R.id.rlAd2)
val View.rlAd: RelativeLayout get() = findViewById(R.id.rlAd)
val View.llButtons: LinearLayout get() = findViewById(R.id.llButtons)
