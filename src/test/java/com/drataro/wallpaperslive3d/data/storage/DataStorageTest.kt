/*
 * Tests DataStorage.addDownloadWallpaper against the local server started by AppStart. Each test
 * subscribes to the download's updates, records the progress and file list of every update, and
 * waits with AppStart.settle until the Wall object reaches the state it names. Files land under
 * the app's filesDir at the wall's server path. The second test points the wallpapers.server
 * property at an unreachable port and restores it in finally, so the only file it can get is one
 * already on disk.
 */
package com.drataro.wallpaperslive3d.data.storage

import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.data.network.WallService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubhost.AppStart
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DataStorageTest {

    private val context = RuntimeEnvironment.getApplication()
    private val storage = DataStorage(context, WallService())
    private lateinit var server: String

    @Before
    fun startServer() {
        server = AppStart.startServer()
    }

    /**
     * Downloads the wall and returns the progress and files of each update it reports.
     */
    private fun download(wall: Wall, done: (Wall) -> Boolean): List<Pair<Int, List<String>>> {
        val updates = ArrayList<Pair<Int, List<String>>>()
        // The file list is copied with toList so each record keeps the list as it was at that
        // update.
        storage.addDownloadWallpaper(wall).subscribe { updates.add(it.progress to it.files.toList()) }
        AppStart.settle { done(wall) }
        return updates
    }

    @Test
    fun downloadsALayeredWallOneLayerAfterAnother() {
        val layers = arrayOf("/3d/set1/layer1.png", "/3d/set1/layer2.png", "/3d/set1/layer3.png")
        val updates = download(Wall(layers = layers)) { it.files.size == 3 }

        assertEquals(layers.toList(), updates.last().second)
        layers.forEach { assertTrue(File(context.filesDir, it).isFile) }
        // Each layer is a third of the progress, and a layer is only listed once it is complete.
        assertEquals(updates.map { it.first }.sorted(), updates.map { it.first })
        // While exactly one layer is listed, progress lies in 33..66: past the first third and not
        // yet two thirds.
        assertTrue(updates.filter { it.second.size == 1 }.all { it.first in 33..66 })
    }

    @Test
    fun aFileAlreadyThereIsNotDownloadedAgain() {
        File(context.filesDir, "walls").mkdirs()
        File(context.filesDir, "/walls/city1.png").writeText("kept")
        // Nothing listens on port 1, so localFile can only come from the file written above.
        System.setProperty("wallpapers.server", "http://127.0.0.1:1/")
        try {
            val wall = Wall(mainFile = "/walls/city1.png")
            download(wall) { it.localFile.isNotEmpty() }
            assertEquals("/walls/city1.png", wall.localFile)
            // Progress stays 0 as nothing was fetched.
            assertEquals(0, wall.progress)
        } finally {
            System.setProperty("wallpapers.server", server)
        }
    }

    @Test
    fun aFileTheServerLacksEndsWithProgressMinusOne() {
        val wall = Wall(mainFile = "/walls/missing.png")
        // For a missing file, the last update is -1, localFile stays empty and no partial file is
        // left behind.
        val updates = download(wall) { it.progress == -1 }

        assertEquals(-1, updates.last().first)
        assertEquals("", wall.localFile)
        assertTrue(!File(context.filesDir, "/walls/missing.png").exists())
    }
}
