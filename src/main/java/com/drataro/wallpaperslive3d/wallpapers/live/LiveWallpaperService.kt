package com.drataro.wallpaperslive3d.wallpapers.live

import android.net.Uri
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.drataro.wallpaperslive3d.Delegate
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance
import java.io.File

/**
 * Plays the stored live wallpaper's video (keyStorage.liveWall), muted and looped, on the
 * wallpaper's surface, and pauses it while the wallpaper is not visible. The engines of the
 * service (the picker's preview and the set wallpaper) share one player: the engine whose surface
 * came or that showed last takes it onto its surface, and only that engine pauses or stops it.
 * The player is asked for at each use, since Delegate.clearPlayers() replaces it; an engine that
 * shows while its player is idle plays the wall again.
 */
class LiveWallpaperService : WallpaperService(), KodeinAware {

    override val kodein by kodein()
    private val keyStorage: KeyStorage by instance()
    private var playingEngine: VideoEngine? = null

    override fun onCreateEngine(): Engine = VideoEngine()

    inner class VideoEngine : Engine() {

        val player: SimpleExoPlayer
            get() = (application as Delegate).getServicePlayer()

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            play(holder)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible && (playingEngine != this || player.playbackState == Player.STATE_IDLE)) {
                play(surfaceHolder)
            }
            if (playingEngine == this) {
                player.playWhenReady = visible
            }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            if (playingEngine == this) {
                player.stop()
                playingEngine = null
            }
            player.clearVideoSurfaceHolder(holder)
            super.onSurfaceDestroyed(holder)
        }

        private fun play(holder: SurfaceHolder) {
            playingEngine = this
            val file = File(filesDir, keyStorage.liveWall.localFile)
            player.setVideoSurfaceHolder(holder)
            player.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
            player.prepare()
            player.playWhenReady = isVisible
        }
    }
}
