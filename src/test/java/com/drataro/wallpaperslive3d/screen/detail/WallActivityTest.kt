/*
 * Tests WallActivity opened on the third wall of the Nature category, served by the local server
 * that AppStart starts. The Before step builds the activity with the cat and position extras. It
 * then waits with AppStart.settle until the resumed page shows its loading view and keeps that
 * page's view for the tests. currentPage searches the child fragments of every fragment of the
 * activity and takes the resumed DetailFragment.
 */
package com.drataro.wallpaperslive3d.screen.detail

import android.app.WallpaperManager
import android.content.Intent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.screen.congr.CongrActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubhost.AppStart
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WallActivityTest {

    private lateinit var activity: WallActivity
    private lateinit var page: View

    @Before
    fun openTheThirdNatureWall() {
        AppStart.startServer()
        val cat = Cat(name = "Nature", url = "/cats/nature.json", typeCat = "static")
        val intent = Intent(RuntimeEnvironment.getApplication(), WallActivity::class.java)
            .putExtra("cat", cat).putExtra("position", 2)
        activity = Robolectric.buildActivity(WallActivity::class.java, intent).setup().get()
        // Tests start from the loading state of the resumed page.
        AppStart.settle { currentPage()?.findViewById<View>(R.id.llLoading)?.visibility == View.VISIBLE }
        page = currentPage()!!
    }

    private fun currentPage(): View? =
        activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .firstOrNull { it is DetailFragment && it.isResumed }?.view

    @Test
    fun opensOnTheTappedWallAndShowsItFromTheDownloadedFile() {
        assertEquals(2, activity.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.llLoading).visibility)
        // Once loaded, rlMain shows, the file is in filesDir at its server path and
        // KeyStorage.lastWallpaper holds the wall's /img path.
        AppStart.settle { page.findViewById<View>(R.id.rlMain).visibility == View.VISIBLE }

        assertTrue(File(activity.filesDir, "/walls/nature3.png").isFile)
        assertEquals(View.GONE, page.findViewById<View>(R.id.rlStart).visibility)
        assertEquals("/img/nature3.png", KeyStorage(activity).lastWallpaper)
    }

    @Test
    fun saveSetsTheStaticWallpaperAndOpensTheCongratulation() {
        AppStart.settle { page.findViewById<View>(R.id.rlMain).visibility == View.VISIBLE }
        page.findViewById<View>(R.id.livSave).performClick()

        // Save sets a bitmap as the system wallpaper and starts CongrActivity.
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM))
        assertEquals(CongrActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
