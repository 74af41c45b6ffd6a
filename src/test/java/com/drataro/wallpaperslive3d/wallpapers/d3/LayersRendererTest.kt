/*
 * Feeds accelerometer readings to LayersRenderer through onSensorChanged and checks layerOffset.
 * The test expects each offset to be the tilt as a fraction of gravity, with its sign flipped,
 * times DEPTH times the layer's position counted from one.
 */
package com.drataro.wallpaperslive3d.wallpapers.d3

import android.hardware.Sensor
import android.hardware.SensorManager.GRAVITY_EARTH
import com.drataro.wallpaperslive3d.wallpapers.d3.LayersRenderer.Companion.DEPTH
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class LayersRendererTest {

    private val renderer = LayersRenderer(RuntimeEnvironment.getApplication(), arrayOf("/a.png", "/b.png", "/c.png"))

    private fun tilt(x: Float, y: Float) = renderer.onSensorChanged(
        SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), floatArrayOf(x, y, 0f)).build()
    )

    @Test
    fun eachLayerShiftsWithTheTiltByItsDepthUpToFullTilt() {
        // The right edge a little down, the top edge down: the layers slide right and up.
        tilt(-GRAVITY_EARTH / 2, -GRAVITY_EARTH / 4)
        // x = -g/2 gives a fraction of 1/2, so layer 0 moves DEPTH/2 and layer 2 three times that;
        // y = -g/4 gives DEPTH/4 and 3·DEPTH/4.
        assertEquals(DEPTH / 2, renderer.layerOffset(0).x, 1e-6f)
        assertEquals(DEPTH / 4, renderer.layerOffset(0).y, 1e-6f)
        assertEquals(3 * DEPTH / 2, renderer.layerOffset(2).x, 1e-6f)
        assertEquals(3 * DEPTH / 4, renderer.layerOffset(2).y, 1e-6f)

        // A shake beyond gravity shifts no further than full tilt.
        tilt(-3 * GRAVITY_EARTH, 0f)
        // -3g is held at full tilt, so layer 2 stops at 3·DEPTH, not 9·DEPTH.
        assertEquals(3 * DEPTH, renderer.layerOffset(2).x, 1e-6f)
    }
}
