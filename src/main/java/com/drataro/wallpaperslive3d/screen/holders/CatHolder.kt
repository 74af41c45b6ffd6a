/*
 * Renders one category as a title above a horizontal list of its wallpapers. The nested list
 * shares the passed RecycledViewPool, and its adapter and click handlers are created once per
 * holder. bind only swaps in the current Cat.
 */
package com.drataro.wallpaperslive3d.screen.holders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.screen.adapters.WallAdapter
import com.drataro.wallpaperslive3d.screen.interfaces.OnCatClickListener

class CatHolder(itemView: View, onCatClickListener: OnCatClickListener, viewPool: RecyclerView.RecycledViewPool) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val rvWalls = itemView.findViewById<RecyclerView>(R.id.rvWalls)

    private val adapter: WallAdapter = WallAdapter(onCatClickListener)
    private var cat: Cat = Cat()

    init {
        // The lambda reads the cat field at click time. It reports whichever Cat was bound last,
        // or an empty Cat() before the first bind.
        tvTitle.setOnClickListener { onCatClickListener.onCatClick(cat) }
        rvWalls.setRecycledViewPool(viewPool)
        rvWalls.layoutManager = LinearLayoutManager(rvWalls.context, RecyclerView.HORIZONTAL, false)
        rvWalls.scrollToPosition(0)
        rvWalls.adapter = adapter
    }

    fun bind(cat: Cat) {
        this.cat = cat
        tvTitle.text = cat.name
        adapter.cat = cat
        adapter.changeDataSet(cat.walls)
    }
}
