/*
 * Shows one wallpaper preview and reports taps on it together with its category.
 */
package com.drataro.wallpaperslive3d.screen.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.drataro.wallpaperslive3d.Images
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.screen.interfaces.OnCatClickListener
import com.makeramen.roundedimageview.RoundedImageView

class WallHolder(itemView: View, onCatClickListener: OnCatClickListener) : RecyclerView.ViewHolder(itemView) {

    private val rivWall = itemView.findViewById<RoundedImageView>(R.id.rivWall)
    private var wall: Wall = Wall()
    private var cat: Cat = Cat()

    init {
        // The listener is registered once and reads the wall and cat fields when tapped. Rebinding
        // changes the reported pair without adding a new listener, and a tap before bind reports
        // the empty defaults.
        rivWall.setOnClickListener { onCatClickListener.onWallClick(cat, wall) }
    }

    fun bind(cat: Cat, wall: Wall) {
        this.wall = wall
        this.cat = cat
        Images.loadImage(rivWall, wall.previewFile)
    }

}
