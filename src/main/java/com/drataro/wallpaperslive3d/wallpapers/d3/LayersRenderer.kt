package com.drataro.wallpaperslive3d.wallpapers.d3

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Draws a 3D wallpaper's layer images (paths under filesDir, back to front) over each other, one
 * quad each, shifted by the device's tilt in proportion to the layer's depth, so that nearer
 * layers move more. The tilt comes from the accelerometer while started.
 */
class LayersRenderer(private val context: Context, files: Array<String>) : GLSurfaceView.Renderer,
    SensorEventListener {

    /**
     * Read on the GL thread, which loads the textures again when this changes.
     */
    @Volatile
    var files: Array<String> = files
    private var loadedFiles: Array<String>? = null

    @Volatile
    private var tiltX = 0f
    @Volatile
    private var tiltY = 0f

    private var program = 0
    private var textures = IntArray(0)

    // x, y, u, v of a full-screen quad, drawn as a triangle strip.
    private val quad = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        .put(floatArrayOf(-1f, -1f, 0f, 1f, 1f, -1f, 1f, 1f, -1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f))

    fun layerFiles(): List<File> = files.map { File(context.filesDir, it) }

    /**
     * The shift of layer (0 at the back) for the current tilt, in GL units.
     */
    fun layerOffset(layer: Int): PointF = PointF(tiltX * DEPTH * (layer + 1), tiltY * DEPTH * (layer + 1))

    fun start(sensorManager: SensorManager) {
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    fun stop(sensorManager: SensorManager) {
        sensorManager.unregisterListener(this)
    }

    /**
     * Gravity along the screen's x and y, as a share of g: the layers slide toward the lowered edge.
     */
    override fun onSensorChanged(event: SensorEvent) {
        tiltX = (-event.values[0] / SensorManager.GRAVITY_EARTH).coerceIn(-1f, 1f)
        tiltY = (-event.values[1] / SensorManager.GRAVITY_EARTH).coerceIn(-1f, 1f)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER))
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER))
        GLES20.glLinkProgram(program)
        // A new context holds none of the earlier textures.
        loadedFiles = null
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        val current = files
        if (!current.contentEquals(loadedFiles)) {
            loadTextures(current)
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glUseProgram(program)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        val position = GLES20.glGetAttribLocation(program, "aPosition")
        val texCoord = GLES20.glGetAttribLocation(program, "aTexCoord")
        quad.position(0)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(position)
        quad.position(2)
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(texCoord)

        val offset = GLES20.glGetUniformLocation(program, "uOffset")
        for (i in textures.indices) {
            val shift = layerOffset(i)
            GLES20.glUniform2f(offset, shift.x, shift.y)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i])
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        }
    }

    private fun loadTextures(current: Array<String>) {
        GLES20.glDeleteTextures(textures.size, textures, 0)
        textures = IntArray(current.size)
        GLES20.glGenTextures(textures.size, textures, 0)
        current.forEachIndexed { i, path ->
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i])
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
            BitmapFactory.decodeFile(File(context.filesDir, path).path)?.let {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, it, 0)
                it.recycle()
            }
        }
        loadedFiles = current
    }

    private fun shader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }

    companion object {
        /**
         * How far the back layer moves at full tilt; each layer nearer moves this much more.
         */
        const val DEPTH = 0.04f

        // The quads are drawn larger than the screen so that a shifted layer still covers it.
        private const val VERTEX_SHADER = """
            attribute vec2 aPosition;
            attribute vec2 aTexCoord;
            uniform vec2 uOffset;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = vec4(aPosition * 1.15 + uOffset, 0.0, 1.0);
                vTexCoord = aTexCoord;
            }
        """

        private const val FRAGMENT_SHADER = """
            precision mediump float;
            uniform sampler2D uTexture;
            varying vec2 vTexCoord;
            void main() {
                gl_FragColor = texture2D(uTexture, vTexCoord);
            }
        """
    }
}
