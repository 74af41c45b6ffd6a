/*
 * Adds an endless spinner animation to any View.
 */
package com.drataro.wallpaperslive3d.screen.proxy

import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

/**
 * Spins the view about its centre until clearAnimation().
 */
fun View.rotate() {
    // Pivots of 0.5 relative to the view itself put the axis at its centre.
    startAnimation(RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
        duration = 1000
        // A linear rate keeps the speed even across each one-second turn, with no easing at the
        // seam between turns.
        repeatCount = Animation.INFINITE
        interpolator = LinearInterpolator()
    })
}
