/*
 * Click callbacks for a category and for a wallpaper in it; both default to doing nothing, so
 * implementers override only what they need.
 */
package com.drataro.wallpaperslive3d.screen.interfaces

import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.model.Wall

interface OnCatClickListener {
    fun onCatClick(cat: Cat){

    }

    fun onWallClick(cat: Cat, wall: Wall){

    }
}
