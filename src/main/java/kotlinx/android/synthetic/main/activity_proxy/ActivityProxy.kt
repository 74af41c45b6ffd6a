/**
 * The views of activity_proxy as Activity properties, written by hand in the place of the Kotlin
 * Android Extensions plugin, which only Gradle runs.
 */
package kotlinx.android.synthetic.main.activity_proxy

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.view.CustomSwitch

val Activity.cSwitch: CustomSwitch get() = findViewById(R.id.cSwitch)
val Activity.btnReward: Button get() = findViewById(R.id.btnReward)
val Activity.viewTransparent: View get() = findViewById(R.id.viewTransparent)
val Activity.ivLoading: ImageView get() = findViewById(R.id.ivLoading)
val Activity.tvStatus: TextView get() = findViewById(R.id.tvStatus)
val Activity.pb: ProgressBar get() = findViewById(R.id.pb)
val Activity.rlAd: RelativeLayout get() = findViewById(R.id.rlAd)
val Activity.vArc: View get() = findViewById(R.id.vArc)
