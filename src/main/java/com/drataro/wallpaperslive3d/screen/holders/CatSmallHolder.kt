/*
 * Draws a category name in a small selector row and highlights it when its position matches the
 * selected one.
 */
package com.drataro.wallpaperslive3d.screen.holders

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.data.model.Cat

class CatSmallHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
    private val ivPoint = itemView.findViewById<ImageView>(R.id.ivPoint)

    fun bind(cat: Cat, selectedPosition: Int) {

        tvTitle.text = cat.name

        // Both branches set the colour and the marker visibility, so a recycled row never keeps
        // the previous item's highlight. For example, selectedPosition 2 highlights only the Cat
        // whose position is 2.
        if (selectedPosition == cat.position) {
            tvTitle.setTextColor(Color.WHITE)
            ivPoint.visibility = View.VISIBLE
        } else {
            tvTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.pinkDark))
            ivPoint.visibility = View.GONE
        }
    }
}
