/**
 * The views of activity_congr as Activity properties, written by hand in the place of the Kotlin
 * Android Extensions plugin, which only Gradle runs.
 */
package kotlinx.android.synthetic.main.activity_congr

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import com.drataro.wallpaperslive3d.R

val Activity.ivClose: ImageView get() = findViewById(R.id.ivClose)
val Activity.btnThanks: Button get() = findViewById(R.id.btnThanks)
val Activity.rlThanks: RelativeLayout get() = findViewById(R.id.rlThanks)
val Activity.rlAdTop: RelativeLayout get() = findViewById(R.id.rlAdTop)
val Activity.pb: ProgressBar get() = findViewById(R.id.pb)
val Activity.slContent: ScrollView get() = findViewById(R.id.slContent)
val Activity.rlAd: RelativeLayout get() = findViewById(R.id.rlAd)
