/*
 * Shows up to three wallpaper previews of one category in a single row and reports taps on them.
 * The click listeners are set once and read the walls and cat fields, so they act on whatever bind
 * stored last.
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

class WallArrayHolder(itemView: View, onCatClickListener: OnCatClickListener) : RecyclerView.ViewHolder(itemView) {

    private val iv1 = itemView.findViewById<RoundedImageView>(R.id.iv1)
    private val iv2 = itemView.findViewById<RoundedImageView>(R.id.iv2)
    private val iv3 = itemView.findViewById<RoundedImageView>(R.id.iv3)

    private var walls = arrayOfNulls<Wall>(0)
    private var cat = Cat()

    init {
        iv1.setOnClickListener { onCatClickListener.onWallClick(cat, walls[0]!!) }
        iv2.setOnClickListener { onCatClickListener.onWallClick(cat, walls[1]!!) }
        iv3.setOnClickListener { onCatClickListener.onWallClick(cat, walls[2]!!) }
    }

    /**
     * bind always reads walls[0] and walls[1], and reads walls[2] only when walls[1] is non-null;
     * the first slot must hold a Wall. For example, [a, b, null] loads a and b and leaves iv3
     * INVISIBLE, which blocks taps on the empty slot and keeps the row's spacing.
     */
    fun bind(cat: Cat, walls: Array<Wall?>) {
        this.walls = walls
        this.cat = cat

        Images.loadImage(iv1, walls[0]!!.previewFile)

        if (walls[1] != null) {
            iv2.visibility = View.VISIBLE
            Images.loadImage(iv2, walls[1]!!.previewFile)
            if (walls[2] != null) {
                iv3.visibility = View.VISIBLE
                Images.loadImage(iv3, walls[2]!!.previewFile)
            } else {
                iv3.visibility = View.INVISIBLE
            }
        } else {
            iv2.visibility = View.INVISIBLE
            iv3.visibility = View.INVISIBLE
        }

    }

}
