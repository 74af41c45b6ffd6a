package com.drataro.wallpaperslive3d.wallpapers.d3

import android.content.Context
import android.hardware.SensorManager
import android.opengl.GLSurfaceView
import android.util.AttributeSet

/**
 * Shows a 3D wallpaper's layers in a screen, moving with the device's tilt as the wallpaper does.
 */
class GLWallpaperPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GLSurfaceView(context, attrs) {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    var renderer: LayersRenderer? = null
        private set

    /**
     * files are the layers' paths under filesDir, back to front; called once, before start().
     */
    fun init(files: Array<String>) {
        renderer = LayersRenderer(context, files)
        setEGLContextClientVersion(2)
        setRenderer(renderer)
    }

    fun start() {
        renderer?.start(sensorManager)
        onResume()
    }

    fun stop() {
        renderer?.stop(sensorManager)
        onPause()
    }
}
