package com.drataro.wallpaperslive3d.wallpapers.live

import android.net.Uri
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.drataro.wallpaperslive3d.Delegate
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance
import java.io.File

/**
 * Plays the stored live wallpaper's video (keyStorage.liveWall), muted and looped, on the
 * wallpaper's surface, and pauses it while the wallpaper is not visible.
 */
class LiveWallpaperService : WallpaperService(), KodeinAware {

    override val kodein by kodein()
    private val keyStorage: KeyStorage by instance()

    override fun onCreateEngine(): Engine = VideoEngine()

    inner class VideoEngine : Engine() {

        var player: SimpleExoPlayer? = null

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            val file = File(filesDir, keyStorage.liveWall.localFile)
            player = (application as Delegate).getServicePlayer().apply {
                setVideoSurfaceHolder(holder)
                setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
                prepare()
                playWhenReady = isVisible
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            player?.playWhenReady = visible
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            player?.stop()
            player?.clearVideoSurfaceHolder(holder)
            player = null
            super.onSurfaceDestroyed(holder)
        }
    }
}
