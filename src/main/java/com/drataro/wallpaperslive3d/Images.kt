/*
 * Loads images into ImageViews from the server or from filesDir on a shared pool of worker threads
 * and hands each bitmap back on the main thread; both loaders go through load, which tags the
 * view's request with the full URL or file path. It also draws a laid-out view into a bitmap and
 * sets a bitmap as the system wallpaper.
 */
package com.drataro.wallpaperslive3d

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.WeakHashMap
import java.util.concurrent.Executors

object Images {

    /**
     * Four worker threads are shared by every load, so at most four decodes run at once.
     */
    private val executor = Executors.newFixedThreadPool(4)
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The last image asked for each view: a recycled view shows only its latest image.
     */
    private val requests = WeakHashMap<ImageView, String>()

    /**
     * path is under the server's base address.
     */
    fun loadImage(iv: ImageView, path: String) {
        val url = SERVER_URL + path
        load(iv, url) { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }
    }

    /**
     * path is under filesDir.
     */
    fun loadImageFromFile(iv: ImageView, path: String) {
        val file = File(iv.context.filesDir, path)
        load(iv, file.path) { BitmapFactory.decodeFile(file.path) }
    }

    private fun load(iv: ImageView, key: String, decode: () -> Bitmap?) {
        // The key is recorded before the work is queued, so a later call for the same view
        // replaces it even if this decode finishes last.
        requests[iv] = key
        executor.execute {
            val bitmap = try {
                decode()
            } catch (e: IOException) {
                null
            }
            mainHandler.post {
                // If A and then B are loaded into one view and A finishes late, A finds B's key
                // and is dropped. A null decode or an IOException leaves the view as it was.
                if (bitmap != null && requests[iv] == key) {
                    iv.setImageBitmap(bitmap)
                }
            }
        }
    }

    /**
     * What the view shows, at its size; null before it is laid out.
     */
    fun getBitmapFromView(view: View): Bitmap? {
        if (view.width == 0 || view.height == 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    fun setAsWallpaper(context: Context, bitmap: Bitmap) {
        WallpaperManager.getInstance(context).setBitmap(bitmap)
    }
}
