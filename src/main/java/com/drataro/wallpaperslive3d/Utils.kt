package com.drataro.wallpaperslive3d

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import java.io.File

object Utils {

    /**
     * path is a wallpaper's path under filesDir, as the server names it.
     */
    fun isWallpaperFileExist(context: Context, path: String): Boolean = File(context.filesDir, path).isFile

    fun hideShowStatusBar(activity: Activity, hide: Boolean) {
        if (hide) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * Shows one of three views by a load state: 0 loading (progressBar), 1 error, 2 and 3 the
     * content.
     */
    fun updateCode(code: Int, content: View, progressBar: View, error: View) {
        content.visibility = if (code == LOADED || code == LOADED_ALL) View.VISIBLE else View.GONE
        progressBar.visibility = if (code == LOADING) View.VISIBLE else View.GONE
        error.visibility = if (code == ERROR) View.VISIBLE else View.GONE
    }
}
