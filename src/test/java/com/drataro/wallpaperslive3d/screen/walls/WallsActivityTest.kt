/*
 * Opens WallsActivity for a "Space" category while the server property points at a dead address,
 * and checks the error block and title. It then restores the stub server and presses retry. The
 * list must come back with seven walls in rows of three and an empty ad slot at the end.
 */
package com.drataro.wallpaperslive3d.screen.walls

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.screen.adapters.WallArrayAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubhost.AppStart

@RunWith(RobolectricTestRunner::class)
class WallsActivityTest {

    @Test
    fun showsTheErrorWhenTheServerFailsAndRetryLoadsTheRows() {
        // startServer returns the stub server's address, kept so the property can be put back
        // after the failing load.
        val server = AppStart.startServer()
        // Nothing listens on port 1.
        System.setProperty("wallpapers.server", "http://127.0.0.1:1/")
        // The same Cat loads fine on retry once the property is restored, so its url is resolved
        // against the property at each load.
        val cat = Cat(name = "Space", url = "/cats/space.json", typeCat = "static")
        val intent = Intent(RuntimeEnvironment.getApplication(), WallsActivity::class.java).putExtra("cat", cat)
        val activity = Robolectric.buildActivity(WallsActivity::class.java, intent).setup().get()
        val error = activity.findViewById<View>(R.id.llError)
        try {
            // Restoring in finally keeps a timeout here from leaving later tests on the dead
            // address.
            AppStart.settle { error.visibility == View.VISIBLE }
        } finally {
            System.setProperty("wallpapers.server", server)
        }
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("Space", activity.findViewById<TextView>(R.id.tvTitle).text.toString())

        activity.findViewById<View>(R.id.tvRetry).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.rvWallArray)
        // After retry, the wait ends when a wall row has been bound.
        AppStart.settle { list.findViewById<View>(R.id.iv1) != null }
        assertEquals(View.GONE, error.visibility)
        assertEquals(View.VISIBLE, list.visibility)
        // Space's seven walls make a short page of three rows, its ad slot empty at the end.
        val items = (list.adapter as WallArrayAdapter).currentList!!
        // Seven walls split into 3 + 3 + 1, giving three rows. Index 3 holds null where the ad
        // would go, so there are 4 items in all.
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf(3, 3, 1), items.take(3).map { row -> (row as Array<Wall?>).count { it != null } })
        assertEquals(4, items.size)
        assertNull(items[3])
    }
}
