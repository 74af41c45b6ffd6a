/*
 * Gives ViewPager2 one DetailFragment per Wall, built from the shared cat, the wall at that index,
 * the index itself and isMain; the page count follows the walls list size.
 */
package com.drataro.wallpaperslive3d.screen.adapters.pa

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.screen.detail.DetailFragment

class WallDetailAdapter(fragment: Fragment, val cat: Cat, val walls: List<Wall>, private val isMain: Boolean) : FragmentStateAdapter(fragment) {
    override fun createFragment(position: Int): Fragment {
        return DetailFragment.newInstance(cat, walls[position], position, isMain)
    }

    override fun getItemCount() = walls.size

}
