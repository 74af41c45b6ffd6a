/*
 * Drives LiveWallpaperService's VideoEngine by hand and checks its player. The player should play
 * the stored live wall's video from filesDir, muted and repeated, only while the engine is
 * visible, and should go idle once the surface is destroyed. One test clears the app's players
 * through Delegate and expects the next show to load the video again. Another runs a preview
 * engine and a wallpaper engine from the same service and expects the preview's closing to leave
 * the other playing.
 */
package com.drataro.wallpaperslive3d.wallpapers.live

import android.content.Context
import android.net.Uri
import com.drataro.wallpaperslive3d.Delegate
import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LiveWallpaperServiceTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val service = Robolectric.buildService(LiveWallpaperService::class.java).create().get()

    @Before
    fun storeTheSavedWall() {
        // The source path is relative to the working directory, so the tests must run from the
        // project root; copyTo creates the live folder under filesDir.
        File("stubs/data/live/waves.mp4").copyTo(File(context.filesDir, "live/waves.mp4"))
        KeyStorage(context).liveWall = Wall(mainFile = "/live/waves.mp4", localFile = "/live/waves.mp4")
    }

    private fun engine() = service.onCreateEngine() as LiveWallpaperService.VideoEngine

    @Test
    fun playsTheStoredVideoMutedAndLoopedAndPausesWhileHidden() {
        val engine = engine()
        engine.onSurfaceCreated(engine.surfaceHolder)
        val player = engine.player
        // File(filesDir, "/live/waves.mp4") places the child under filesDir despite its leading
        // slash, matching how the stored path is expected to be resolved.
        assertEquals(Uri.fromFile(File(context.filesDir, "/live/waves.mp4")), player.currentMediaItem!!.playbackProperties!!.uri)
        assertEquals(0f, player.volume)
        assertEquals(Player.REPEAT_MODE_ALL, player.repeatMode)
        engine.onVisibilityChanged(true)
        assertTrue(player.playWhenReady)
        engine.onVisibilityChanged(false)
        assertFalse(player.playWhenReady)
        engine.onSurfaceDestroyed(engine.surfaceHolder)
        // STATE_IDLE after the surface goes means playback was stopped, not just paused.
        assertEquals(Player.STATE_IDLE, player.playbackState)
    }

    @Test
    fun playsTheSavedVideoAgainWhenShownAfterTheAppClearedThePlayers() {
        val engine = engine()
        engine.onSurfaceCreated(engine.surfaceHolder)
        engine.onVisibilityChanged(true)
        (context as Delegate).clearPlayers()
        engine.onVisibilityChanged(false)
        engine.onVisibilityChanged(true)
        assertEquals(Uri.fromFile(File(context.filesDir, "/live/waves.mp4")), engine.player.currentMediaItem!!.playbackProperties!!.uri)
        assertTrue(engine.player.playWhenReady)
        // A state other than idle shows the player was prepared again after the clear.
        assertNotEquals(Player.STATE_IDLE, engine.player.playbackState)
    }

    @Test
    fun thePickersPreviewClosingLeavesTheSetWallpaperPlaying() {
        val preview = engine()
        preview.onSurfaceCreated(preview.surfaceHolder)
        preview.onVisibilityChanged(true)
        val wallpaper = engine()
        wallpaper.onSurfaceCreated(wallpaper.surfaceHolder)
        preview.onVisibilityChanged(false)
        preview.onSurfaceDestroyed(preview.surfaceHolder)
        wallpaper.onVisibilityChanged(true)
        assertTrue(wallpaper.player.playWhenReady)
        // The preview was shown and closed first, so the wallpaper engine's player must survive
        // that engine's teardown.
        assertNotEquals(Player.STATE_IDLE, wallpaper.player.playbackState)
    }
}
