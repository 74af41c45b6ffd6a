/*
 * Lists walls and binds each one, together with the cat field, in a WallHolder. changeDataSet
 * replaces the whole list and redraws it. getItemViewType returns ITEM for every position, so
 * onCreateViewHolder always takes the WallHolder branch and the cast in onBindViewHolder holds.
 */
package com.drataro.wallpaperslive3d.screen.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.FOOTER
import com.drataro.wallpaperslive3d.ITEM
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.screen.holders.EmptyHolder
import com.drataro.wallpaperslive3d.screen.holders.WallHolder
import com.drataro.wallpaperslive3d.screen.interfaces.OnCatClickListener

// View types: 1 wall, 4 "see more"
class WallAdapter(
    private val onCatClickListener: OnCatClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val walls = ArrayList<Wall>()
    /**
     * Shared by every row; assigning it does not notify the adapter, so rows already bound keep
     * the old cat until they bind again.
     */
    var cat = Cat()

    /**
     * Copies the given array into the list, so later changes to that array do not reach the
     * adapter.
     */
    fun changeDataSet(walls: Array<Wall>){
        this.walls.clear()
        this.walls.addAll(walls)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType != FOOTER) {
            val view = inflater.inflate(R.layout.item_wall, parent, false)
            WallHolder(view, onCatClickListener)
        } else {
            val view = inflater.inflate(R.layout.item_see_more, parent, false)
            EmptyHolder(view)
        }
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        val wallHolder = baseHolder as WallHolder
        wallHolder.bind(cat, walls[position])
    }

    override fun getItemCount(): Int = walls.size

    override fun getItemViewType(position: Int): Int {
        return ITEM
    }
}
