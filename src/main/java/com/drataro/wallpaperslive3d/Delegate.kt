package com.drataro.wallpaperslive3d

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

/**
 * Pixels to dp, truncated: 100 px at density 2.75 gives 36.
 */
val Int.dp: Int get() = (this / Resources.getSystem().displayMetrics.density).toInt()

/**
 * Dp to pixels, truncated: 10 dp at density 2.75 gives 27.
 */
val Int.px: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Recurses through every nested child, not only direct ones.
 */
fun View.setAllEnabled(enabled: Boolean) {
  isEnabled = enabled
  (this as? ViewGroup)?.children?.forEach { child -> child.setAllEnabled(enabled) }
}
