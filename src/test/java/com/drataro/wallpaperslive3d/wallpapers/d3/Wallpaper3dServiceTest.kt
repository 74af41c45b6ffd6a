/*
 * Checks that the 3D wallpaper engine loads the layer files of the wall stored in KeyStorage,
 * resolved under filesDir. It also checks that the engine registers its renderer as a sensor
 * listener only while visible. The engine's lifecycle calls are made by hand, and the stored wall
 * is replaced between two visibility changes to show that becoming visible again reloads the
 * layers.
 */
package com.drataro.wallpaperslive3d.wallpapers.d3

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import java.io.File

@RunWith(RobolectricTestRunner::class)
class Wallpaper3dServiceTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun layers(set: String) = (1..3).map { "/3d/$set/layer$it.png" }

    @Test
    fun drawsTheStoredLayersAndFollowsTheTiltOnlyWhileVisible() {
        val sensors = shadowOf(context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        // ShadowSensorManager has no sensors until one is added, so without this there would be no
        // accelerometer to register with.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        // The layer paths begin with a slash, and the test expects them as File(filesDir, path),
        // which joins them under filesDir.
        KeyStorage(context).d3Wallpaper = Wall(layers = layers("set1").toTypedArray(), files = layers("set1").toMutableList())
        val service = Robolectric.buildService(Wallpaper3dService::class.java).create().get()
        val engine = service.onCreateEngine() as Wallpaper3dService.LayersEngine
        engine.onCreate(engine.surfaceHolder)
        assertEquals(layers("set1").map { File(context.filesDir, it) }, engine.renderer.layerFiles())

        engine.onVisibilityChanged(true)
        assertTrue(sensors.hasListener(engine.renderer))
        engine.onVisibilityChanged(false)
        assertFalse(sensors.hasListener(engine.renderer))

        // A wall saved while this wallpaper is set shows when it is visible again.
        KeyStorage(context).d3Wallpaper = Wall(layers = layers("set2").toTypedArray(), files = layers("set2").toMutableList())
        engine.onVisibilityChanged(true)
        assertEquals(layers("set2").map { File(context.filesDir, it) }, engine.renderer.layerFiles())
        engine.onDestroy()
        // The engine was still visible here, so onDestroy itself must remove the listener.
        assertFalse(sensors.hasListener(engine.renderer))
    }
}
