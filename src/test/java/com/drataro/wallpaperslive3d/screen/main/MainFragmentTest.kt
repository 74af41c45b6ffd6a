/*
 * Drives the home tab of NavigationActivity against the stub server from AppStart. It covers the
 * trending wall strip, the banner pager, the small category list and the wall feed, whose adapter
 * holds rows of three walls with a NativeAd slot. Loading is asynchronous, so setup waits for the
 * feed's first non-empty list before any test runs. Clicks are checked through the intents the
 * activity starts, and feed contents through the adapter's currentList.
 */
package com.drataro.wallpaperslive3d.screen.main

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.screen.detail.WallActivity
import com.drataro.wallpaperslive3d.screen.navigation.NavigationActivity
import com.drataro.wallpaperslive3d.screen.walls.WallsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubhost.AppStart

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {

    private lateinit var activity: NavigationActivity
    private lateinit var fragment: MainFragment

    @Before
    fun openMainScreen() {
        AppStart.startServer()
        activity = Robolectric.buildActivity(NavigationActivity::class.java).setup().get()
        // The home fragment is looked up by the home menu item id turned into a string, the tag it
        // was added under.
        fragment = activity.supportFragmentManager.findFragmentByTag(R.id.item_home.toString()) as MainFragment
        // Comparing with == false keeps a list that is still null counted as not ready.
        AppStart.settle { fragment.wallArrayAdapter.currentList?.isEmpty() == false }
    }

    private fun view(id: Int): View = fragment.requireView().findViewById(id)

    /**
     * Pops the next started intent and returns its target class name with the Cat passed under
     * "cat". The casts throw if there is no component or the extra is not a Cat.
     */
    private fun startedCat(): Pair<String, Cat> {
        val intent = shadowOf(activity).nextStartedActivity
        return intent.component!!.className to intent.getSerializableExtra("cat") as Cat
    }

    @Test
    fun trendingWallTitleAndBannerOpenTheirScreens() {
        (view(R.id.rvWalls) as RecyclerView).getChildAt(1).findViewById<View>(R.id.rivWall).performClick()
        // The click went to the second child of the trending strip. So the wall screen gets the
        // "Trending" category and position 1, an index into that strip.
        val wall = shadowOf(activity).nextStartedActivity
        assertEquals(WallActivity::class.java.name, wall.component!!.className)
        assertEquals("Trending", (wall.getSerializableExtra("cat") as Cat).name)
        assertEquals(1, wall.getIntExtra("position", -1))

        view(R.id.tvTitle).performClick()
        assertEquals(WallsActivity::class.java.name to "Trending", startedCat().let { it.first to it.second.name })

        // The banner's current page carries the "Ocean" category in the stub data, so clicking it
        // opens that category's wall list.
        val banner = view(R.id.vp) as ViewPager
        banner.getChildAt(banner.currentItem).performClick()
        assertEquals(WallsActivity::class.java.name to "Ocean", startedCat().let { it.first to it.second.name })
    }

    @Test
    fun smallCategoryReloadsTheFeedAndMovesTheHighlight() {
        val cats = view(R.id.rvCats) as RecyclerView
        // The wait is on the first wall's preview path, not on the list size, because the old
        // Nature list is already non-empty.
        cats.getChildAt(1).performClick()
        AppStart.settle { firstWallOfFeed()?.previewFile?.startsWith("/img/city") == true }

        assertEquals("/img/city1.png", firstWallOfFeed()?.previewFile)
        // ivPoint marks the selected category, so it must move from the first chip to the second.
        assertEquals(View.GONE, cats.getChildAt(0).findViewById<View>(R.id.ivPoint).visibility)
        assertEquals(View.VISIBLE, cats.getChildAt(1).findViewById<View>(R.id.ivPoint).visibility)
        assertEquals("City", cats.getChildAt(1).findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun feedShowsRowsOfThreeWithTheAdSlotInAFullPage() {
        // Items are mixed: Array<Wall?> rows plus one NativeAd. Ten walls split into 3 + 3 + 3 +
        // 1, so the list reads row, row, ad, row, row: 5 items with the ad at index 2.
        val items = fragment.wallArrayAdapter.currentList!!
        // Nature's ten walls make a full page of four rows, the ad in the middle.
        assertEquals(5, items.size)
        assertTrue(items[2] is NativeAd)
        // Null entries pad a short row, so counting non-null walls gives 1 for the tenth wall.
        @Suppress("UNCHECKED_CAST")
        val rows = items.filterIsInstance<Array<*>>() as List<Array<Wall?>>
        assertEquals(listOf(3, 3, 3, 1), rows.map { row -> row.count { it != null } })

        val feed = view(R.id.rvWallArray) as RecyclerView
        // RecyclerView binds only rows near the screen, so the last row is scrolled to and awaited
        // before its views are read. The empty slot is INVISIBLE rather than GONE.
        feed.scrollToPosition(4)
        AppStart.settle { feed.findViewHolderForAdapterPosition(4) != null }
        val lastRow = feed.findViewHolderForAdapterPosition(4)!!.itemView
        assertEquals(View.VISIBLE, lastRow.findViewById<View>(R.id.iv1).visibility)
        assertEquals(View.INVISIBLE, lastRow.findViewById<View>(R.id.iv2).visibility)
    }

    @Test
    fun theLoadingRowComesAfterTheLastRow() {
        // setNetworkStatus(0) appends a loading row after the five items, giving 6. That row has
        // view type 0, while the last wall row has type 1. Status 2 drops the loading row again,
        // back to 5.
        val adapter = fragment.wallArrayAdapter
        adapter.setNetworkStatus(0)
        assertEquals(6, adapter.itemCount)
        assertEquals(listOf(1, 0), listOf(adapter.getItemViewType(4), adapter.getItemViewType(5)))
        adapter.setNetworkStatus(2)
        assertEquals(5, adapter.itemCount)
    }

    @Test
    fun anAdThatArrivesAfterTheViewIsGoneIsReleased() {
        // Home to live, back to home, then live again, with each transaction run at once. After
        // the pending work settles, the original home fragment must have no view, and nothing that
        // arrives late may bring one back.
        val bnv = activity.findViewById<BottomNavigationView>(R.id.bnv)
        bnv.selectedItemId = R.id.item_live
        activity.supportFragmentManager.executePendingTransactions()
        bnv.selectedItemId = R.id.item_home
        activity.supportFragmentManager.executePendingTransactions()
        bnv.selectedItemId = R.id.item_live
        activity.supportFragmentManager.executePendingTransactions()
        AppStart.settle()
        assertNull(fragment.view)
    }

    /**
     * First wall of the first row in the feed. It is null when there is no list, no row, or an
     * empty first slot; the NativeAd item is skipped by the Array check.
     */
    private fun firstWallOfFeed(): Wall? =
        (fragment.wallArrayAdapter.currentList?.firstOrNull { it is Array<*> } as Array<*>?)?.get(0) as Wall?
}
