/*
 * Drives NavigationActivity against the local server started by AppStart to check the Live and 3D
 * category tabs. Each tab's fragment is found by its tag, the menu item id as a string.
 * AppStart.settle waits until the tab's RecyclerView shows a title row before asserting. A
 * category row holds its title and a nested RecyclerView of walls. Tapping the title starts
 * WallsActivity with the Cat, and tapping a wall starts WallActivity with the Cat and the wall's
 * position. The second test checks the extra row CatAdapter adds after the last category.
 */
package com.drataro.wallpaperslive3d.screen.cat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.screen.adapters.CatAdapter
import com.drataro.wallpaperslive3d.screen.detail.WallActivity
import com.drataro.wallpaperslive3d.screen.navigation.NavigationActivity
import com.drataro.wallpaperslive3d.screen.walls.WallsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubhost.AppStart

@RunWith(RobolectricTestRunner::class)
class CatFragmentTest {

    @Test
    fun liveAndThreeDTabsListTheirCategoriesAndOpenThem() {
        AppStart.startServer()
        val activity = Robolectric.buildActivity(NavigationActivity::class.java).setup().get()
        // Each triple holds the menu item, the header title expected in that tab and the first
        // category its feed lists.
        for ((item, title, firstCat) in listOf(Triple(R.id.item_live, "Live", "Waves"), Triple(R.id.item_3d, "3D", "Depth"))) {
            activity.findViewById<BottomNavigationView>(R.id.bnv).selectedItemId = item
            // A lambda, so the fragment is looked up again on each poll, as it may not exist right
            // after selecting the item.
            val tab = { activity.supportFragmentManager.findFragmentByTag(item.toString())?.view }
            AppStart.settle { tab()?.findViewById<RecyclerView>(R.id.rvWalls)?.findViewById<View>(R.id.tvTitle) != null }
            // The first tvTitle in the tab's tree is expected to be the tab's header.
            assertEquals(title, tab()!!.findViewById<TextView>(R.id.tvTitle).text.toString())

            val row = tab()!!.findViewById<RecyclerView>(R.id.rvWalls).getChildAt(0)
            assertEquals(firstCat, row.findViewById<TextView>(R.id.tvTitle).text.toString())
            row.findViewById<View>(R.id.tvTitle).performClick()
            // nextStartedActivity removes the intent from the shadow's queue, so the next call
            // sees only the wall tap.
            val walls = shadowOf(activity).nextStartedActivity
            assertEquals(WallsActivity::class.java.name, walls.component!!.className)
            assertEquals(firstCat, (walls.getSerializableExtra("cat") as Cat).name)

            // Child 1 of the nested list is the row's second wall, so WallActivity must get
            // position 1.
            row.findViewById<RecyclerView>(R.id.rvWalls).getChildAt(1).findViewById<View>(R.id.rivWall).performClick()
            val wall = shadowOf(activity).nextStartedActivity
            assertEquals(WallActivity::class.java.name, wall.component!!.className)
            assertEquals(firstCat, (wall.getSerializableExtra("cat") as Cat).name)
            assertEquals(1, wall.getIntExtra("position", -1))
        }
    }

    @Test
    fun theLoadingRowComesAfterTheLastCategory() {
        AppStart.startServer()
        val activity = Robolectric.buildActivity(NavigationActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bnv).selectedItemId = R.id.item_live
        val list = { activity.supportFragmentManager.findFragmentByTag(R.id.item_live.toString())?.view?.findViewById<RecyclerView>(R.id.rvWalls) }
        AppStart.settle { list()?.findViewById<View>(R.id.tvTitle) != null }
        val adapter = list()!!.adapter as CatAdapter
        val count = adapter.currentList!!.size
        // setNetworkStatus(0) adds one row after the list: the last category row has view type 3
        // and the added row has type 0.
        adapter.setNetworkStatus(0)
        assertEquals(count + 1, adapter.itemCount)
        assertEquals(listOf(3, 0), listOf(adapter.getItemViewType(count - 1), adapter.getItemViewType(count)))
    }
}
