/*
 * Tests how FeedDataSource pages a category feed served by the local server that AppStart starts.
 * firstPage calls loadInitial and uses AppStart.settle to wait until the callback has delivered.
 * The loading therefore runs on the single-thread executor while the test thread polls. A
 * delivered page mixes Array rows of Wall slots, where null marks an empty slot, with an ad slot
 * holding a NativeAd or null. wallsPerRow counts the filled slots of each row, ignoring the ad
 * slot.
 */
package com.drataro.wallpaperslive3d.data.feed

import androidx.paging.PageKeyedDataSource
import com.google.android.gms.ads.nativead.NativeAd
import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.data.network.WallService
import com.drataro.wallpaperslive3d.data.storage.DataStorage
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubhost.AppStart
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class FeedDataSourceTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun source(url: String) = FeedDataSource(
        KeyStorage(context), Executors.newSingleThreadExecutor(), DataStorage(context, WallService()), "static", url
    )

    /**
     * The first page of a category's feed.
     */
    private fun firstPage(source: FeedDataSource): List<Any?> {
        AppStart.startServer()
        var page: List<Any?>? = null
        // Only the three-argument onResult is expected to be called; the positional overload is
        // left empty.
        source.loadInitial(PageKeyedDataSource.LoadInitialParams(5, false), object : PageKeyedDataSource.LoadInitialCallback<Int, Any>() {
            override fun onResult(data: List<Any>, position: Int, totalCount: Int, previousPageKey: Int?, nextPageKey: Int?) {}

            override fun onResult(data: List<Any>, previousPageKey: Int?, nextPageKey: Int?) {
                // After the initial page, the next page key must be 1.
                assertEquals(1, nextPageKey)
                page = data
            }
        })
        AppStart.settle { page != null }
        return page!!
    }

    @Suppress("UNCHECKED_CAST")
    private fun wallsPerRow(page: List<Any?>) = page.filterIsInstance<Array<*>>().map { row -> (row as Array<Wall?>).count { it != null } }

    @Test
    fun aFullPageHoldsFourRowsOfThreeWithTheAdInTheMiddle() {
        // Nature has ten walls.
        val page = firstPage(source("/cats/nature.json"))
        // Ten walls in rows of three give 3, 3, 3, 1; with the ad slot after the second row, the
        // page has five entries and the ad is at index 2.
        assertEquals(listOf(3, 3, 3, 1), wallsPerRow(page))
        assertEquals(5, page.size)
        assertTrue(page[2] is NativeAd)
    }

    @Test
    fun aShortPageEndsWithAnEmptyAdSlot() {
        // Space has seven walls.
        val page = firstPage(source("/cats/space.json"))
        // Seven walls give 3, 3, 1, and the ad slot comes after all three rows at index 3 and is
        // null.
        assertEquals(listOf(3, 3, 1), wallsPerRow(page))
        assertEquals(4, page.size)
        assertNull(page[3])
    }

    @Test
    fun aPagePastTheEndDeliversNothingAndReportsEmpty() {
        val source = source("/cats/space.json")
        firstPage(source)
        var delivered = false
        // LoadParams(1, 5) asks for page 1, which lies past space's seven walls.
        source.loadAfter(PageKeyedDataSource.LoadParams(1, 5), object : PageKeyedDataSource.LoadCallback<Int, Any>() {
            override fun onResult(data: List<Any>, adjacentPageKey: Int?) {
                delivered = true
            }
        })
        // Waits for initialLoading to take the value 3 this source posts for this page, then
        // checks that onResult was never called.
        AppStart.settle { source.initialLoading.value == 3 }
        assertEquals(3, source.initialLoading.value)
        assertTrue(!delivered)
    }
}
