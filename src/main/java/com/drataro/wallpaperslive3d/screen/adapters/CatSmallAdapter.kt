/*
 * Shows a list of cats with one selected position and reports each new selection to the click
 * listener. changeDataSet replaces the whole list but leaves selectedPosition as it was. Clicks go
 * through changeSelected, which moves the selection.
 */
package com.drataro.wallpaperslive3d.screen.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.screen.holders.CatSmallHolder
import com.drataro.wallpaperslive3d.screen.interfaces.OnCatClickListener

class CatSmallAdapter(
     private val onCatClickListener: OnCatClickListener
) : RecyclerView.Adapter<CatSmallHolder>() {

    var selectedPosition = 0
    val cats = ArrayList<Cat>()

    fun changeDataSet(array: Array<Cat>){
        cats.clear()
        cats.addAll(array)
        notifyDataSetChanged()
    }

    /**
     * Does nothing when the tapped row is already selected. Example: with row 0 selected, tapping
     * row 3 rebinds rows 0 and 3 so both redraw against the new selection, then passes cats[3] to
     * the listener.
     */
    fun changeSelected(position: Int) {
        if (selectedPosition != position) {
            val prevPos = selectedPosition
            selectedPosition = position
            notifyItemChanged(prevPos)
            notifyItemChanged(selectedPosition)

            onCatClickListener.onCatClick(cats[position])
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatSmallHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cat_small, parent, false)
        return CatSmallHolder(view)
    }

    override fun onBindViewHolder(holder: CatSmallHolder, position: Int) {
        holder.bind(cats[position], selectedPosition)
        // The listener keeps the position captured at this bind.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
               changeSelected(position)
            }
        })
    }

    override fun getItemCount(): Int = cats.size
}
