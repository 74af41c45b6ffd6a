/*
 * Runs LayersRenderer as a live wallpaper. Each engine owns a renderer and a GLSurfaceView bound
 * to the engine's surface. Visibility drives the work: on show, the layer list is reread from
 * keyStorage, the accelerometer is registered and GL drawing resumes; on hide, both stop.
 * onDestroy unregisters the sensor and detaches the view.
 */
package com.drataro.wallpaperslive3d.wallpapers.d3

import android.hardware.SensorManager
import android.opengl.GLSurfaceView
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

/**
 * The 3D wallpaper: draws the stored wallpaper's layers (keyStorage.d3Wallpaper) with
 * LayersRenderer, as GLWallpaperPreview does, while the wallpaper is visible.
 */
class Wallpaper3dService : WallpaperService(), KodeinAware {

    override val kodein by kodein()
    private val keyStorage: KeyStorage by instance()

    override fun onCreateEngine(): Engine = LayersEngine()

    inner class LayersEngine : Engine() {

        private val sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        // The starting layers are read when the engine is built, and onVisibilityChanged refreshes
        // them.
        val renderer = LayersRenderer(this@Wallpaper3dService, keyStorage.d3Wallpaper.files.toTypedArray())
        private var surfaceView: EngineSurfaceView? = null

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            // setRenderer starts the view's GL thread, which draws on the engine's surface.
            surfaceView = EngineSurfaceView().apply {
                setEGLContextClientVersion(2)
                setRenderer(renderer)
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) {
                // A wall saved while this wallpaper was already set shows from here on.
                renderer.files = keyStorage.d3Wallpaper.files.toTypedArray()
                // Tilt arrives only while visible, and resuming the view restarts drawing.
                renderer.start(sensorManager)
                surfaceView?.onResume()
            } else {
                // Unregistering the sensor and pausing GL while hidden stop both sensor updates
                // and frame drawing.
                renderer.stop(sensorManager)
                surfaceView?.onPause()
            }
        }

        override fun onDestroy() {
            renderer.stop(sensorManager)
            // Detaching the view ends its GL thread before the engine goes away.
            surfaceView?.release()
            surfaceView = null
            super.onDestroy()
        }

        /**
         * Draws on the wallpaper's surface instead of a window's.
         */
        inner class EngineSurfaceView : GLSurfaceView(this@Wallpaper3dService) {

            /**
             * GLSurfaceView takes its surface through this, so it draws on the engine's surface.
             */
            override fun getHolder(): SurfaceHolder = surfaceHolder

            fun release() {
                // GLSurfaceView stops its rendering thread here, since this view is never attached
                // to a window.
                onDetachedFromWindow()
            }
        }
    }
}
