/*
 * Tests DetailFragment pages inside WallActivity for static, live and 3D walls served by the local
 * server. open builds WallActivity on a category's first wall and uses AppStart.settle to wait for
 * the resumed DetailFragment among WallFragment's child fragments. It keeps the controller in
 * wallActivity so tests can pause and resume the activity. Tests then wait for the download and
 * check one of three things. For live walls they check the ExoPlayer preview, and for 3D walls the
 * GLWallpaperPreview renderer and its accelerometer listener. For saving, they check what goes
 * into KeyStorage and which picker intent is started. One test runs its own WallServer on a temp
 * directory, so an image can be added after the first download has failed.
 */
package com.drataro.wallpaperslive3d.screen.detail

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Looper
import android.view.View
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.screen.congr.CongrActivity
import com.drataro.wallpaperslive3d.wallpapers.d3.GLWallpaperPreview
import com.drataro.wallpaperslive3d.wallpapers.d3.Wallpaper3dService
import com.drataro.wallpaperslive3d.wallpapers.live.LiveWallpaperService
import com.google.android.exoplayer2.Player
import kotlinx.android.synthetic.main.fragment_detail.view.livSave
import kotlinx.android.synthetic.main.fragment_detail.view.llError
import kotlinx.android.synthetic.main.fragment_detail.view.llLoading
import kotlinx.android.synthetic.main.fragment_detail.view.playerView
import kotlinx.android.synthetic.main.fragment_detail.view.rlGlwp
import kotlinx.android.synthetic.main.fragment_detail.view.rlMain
import kotlinx.android.synthetic.main.fragment_detail.view.rlStart
import kotlinx.android.synthetic.main.fragment_detail.view.tvRetry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSensor
import stubhost.AppStart
import stubhost.WallServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DetailFragmentTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val live = Cat(name = "Waves", url = "/cats/waves.json", typeCat = "live")
    private val d3 = Cat(name = "Depth", url = "/cats/depth.json", typeCat = "3D")
    /**
     * Set by open; tests pause and resume the activity through this controller.
     */
    private lateinit var wallActivity: ActivityController<WallActivity>

    /** Opens a category's first wall from the stub server and returns its page once it is shown. */
    private fun open(cat: Cat): DetailFragment {
        AppStart.startServer()
        // An unstarted Activity only serves as the context for makeIntent; position 0 opens the
        // first wall.
        val intent = WallActivity.makeIntent(Robolectric.buildActivity(Activity::class.java).get(), cat, 0)
        wallActivity = Robolectric.buildActivity(WallActivity::class.java, intent).setup()
        var page: DetailFragment? = null
        AppStart.settle {
            // Other pages may exist as fragments too, so only the resumed one is taken.
            page = wallActivity.get().supportFragmentManager.findFragmentByTag(WallFragment.TAG)!!
                .childFragmentManager.fragments.filterIsInstance<DetailFragment>().firstOrNull { it.isResumed }
            page != null
        }
        return page!!
    }

    @Test
    fun aWallWhoseFileTheServerLacksShowsRetryWhichDownloadsItOnceThere() {
        // The shared server's url is kept so finally can point the property back at it.
        val shared = AppStart.startServer()
        val data = Files.createTempDirectory("walls").toFile()
        // Only the category feed is copied, so this server lacks the wall's image at first.
        File("stubs/data/cats/nature.json").copyTo(File(data, "cats/nature.json"))
        val server = WallServer(0, data).apply { start() }
        System.setProperty("wallpapers.server", server.url)
        try {
            val page = open(Cat(name = "Nature", url = "/cats/nature.json", typeCat = "static"))
            val view = page.requireView()
            // Negative progress marks the failed download; idleFor then advances the main looper
            // clock by 3 seconds so work posted with a delay runs before the views are checked.
            AppStart.settle { page.wall.progress < 0 }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertEquals(View.VISIBLE, view.llError.visibility)
            assertEquals(View.GONE, view.llLoading.visibility)

            // With the image now on this server, Retry downloads it into filesDir and the page
            // switches to rlMain.
            File("stubs/data/walls/nature1.png").copyTo(File(data, "walls/nature1.png"))
            view.tvRetry.performClick()
            AppStart.settle { view.rlMain.visibility == View.VISIBLE }
            assertEquals(View.GONE, view.rlStart.visibility)
            assertTrue(File(context.filesDir, "/walls/nature1.png").isFile)
        } finally {
            server.stop()
            System.setProperty("wallpapers.server", shared)
            data.deleteRecursively()
        }
    }

    @Test
    fun playsTheDownloadedVideoMutedAndLoopedAndBuildsItAgainOnResume() {
        val page = open(live)
        // Waits until the page has built its player.
        AppStart.settle { page.player != null }
        val player = page.player!!
        assertSame(player, page.requireView().playerView.player)
        // The media item is the local copy under filesDir at the wall's server path.
        assertEquals(Uri.fromFile(File(context.filesDir, "/live/waves.mp4")), player.currentMediaItem!!.playbackProperties!!.uri)
        // Volume 0 mutes the video and REPEAT_MODE_ALL loops it.
        assertEquals(0f, player.volume)
        assertEquals(Player.REPEAT_MODE_ALL, player.repeatMode)
        assertTrue(player.playWhenReady)

        // Pausing drops the player from both the page and its view and stops play; resume builds a
        // new one, which must be attached to the view again.
        wallActivity.pause()
        assertNull(page.player)
        assertNull(page.requireView().playerView.player)
        assertFalse(player.playWhenReady)
        wallActivity.resume()
        AppStart.settle { page.player != null }
        assertSame(page.player, page.requireView().playerView.player)
        assertTrue(page.player!!.playWhenReady)
    }

    @Test
    fun runsThe3dPreviewOnTheDownloadedLayersAndStopsItOnPause() {
        // An accelerometer is added to the shadow SensorManager so the renderer has a sensor to
        // register for.
        val sensors = shadowOf(context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val page = open(d3)
        AppStart.settle { page.requireView().findViewById<GLWallpaperPreview>(R.id.glwp) != null }
        val renderer = page.requireView().findViewById<GLWallpaperPreview>(R.id.glwp).renderer!!
        val layers = (1..3).map { File(context.filesDir, "/3d/set1/layer$it.png") }
        // The renderer gets the three layer files in order, all downloaded under filesDir.
        assertEquals(layers, renderer.layerFiles())
        assertTrue(layers.all { it.isFile })
        assertTrue(sensors.hasListener(renderer))

        // Pause unregisters the renderer and removes the preview from rlGlwp.
        wallActivity.pause()
        assertFalse(sensors.hasListener(renderer))
        assertEquals(0, page.requireView().rlGlwp.childCount)
    }

    @Test
    fun saveOfALiveWallAsksThePickerForTheVideoServiceThenOpensCongr() {
        val page = open(live)
        AppStart.settle { page.player != null }
        page.requireView().livSave.performClick()
        // Save stores the live wall with its local path in KeyStorage, then asks the picker for
        // LiveWallpaperService with request code 111.
        assertEquals("/live/waves.mp4", KeyStorage(context).liveWall.localFile)
        val picker = shadowOf(wallActivity.get()).nextStartedActivityForResult
        assertEquals(111, picker.requestCode)
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.intent.action)
        assertEquals(ComponentName(context, LiveWallpaperService::class.java),
            picker.intent.getParcelableExtra<ComponentName>("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"))
        // Answering the picker with RESULT_OK opens CongrActivity.
        shadowOf(wallActivity.get()).receiveResult(picker.intent, Activity.RESULT_OK, null)
        assertEquals(CongrActivity::class.java.name, shadowOf(wallActivity.get()).nextStartedActivity.component!!.className)

        // Back on the wall, its preview plays again.
        wallActivity.pause().resume()
        AppStart.settle { page.player?.playbackState == Player.STATE_READY }
        assertEquals(Player.STATE_READY, page.player!!.playbackState)
    }

    @Test
    fun saveOfA3dWallAsksThePickerUnlessItsServiceIsAlreadyTheWallpaper() {
        val page = open(d3)
        // Waits for all three layers so d3Wallpaper receives the full file list on save.
        AppStart.settle { page.wall.files.size == 3 }
        page.requireView().livSave.performClick()
        assertEquals(page.wall.files, KeyStorage(context).d3Wallpaper.files)
        val picker = shadowOf(wallActivity.get()).nextStartedActivityForResult
        // The 3D service is requested with code 222.
        assertEquals(222, picker.requestCode)
        assertEquals(ComponentName(context, Wallpaper3dService::class.java),
            picker.intent.getParcelableExtra<ComponentName>("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"))
        shadowOf(wallActivity.get()).receiveResult(picker.intent, Activity.RESULT_OK, null)
        assertEquals(CongrActivity::class.java.name, shadowOf(wallActivity.get()).nextStartedActivity.component!!.className)

        // Robolectric needs this permission granted to set the wallpaper component; with
        // Wallpaper3dService already current, save goes straight to CongrActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT")
        WallpaperManager.getInstance(context).setWallpaperComponent(ComponentName(context, Wallpaper3dService::class.java))
        // Clears the earlier intents so the checks below see only what this save starts.
        shadowOf(wallActivity.get()).clearNextStartedActivities()
        page.requireView().livSave.performClick()
        assertEquals(CongrActivity::class.java.name, shadowOf(wallActivity.get()).nextStartedActivity.component!!.className)
        // CongrActivity is the only start, so no picker was opened this time.
        assertNull(shadowOf(wallActivity.get()).nextStartedActivity)
    }
}
