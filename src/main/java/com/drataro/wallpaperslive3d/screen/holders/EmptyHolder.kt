/*
 * Holds a row view that carries no data and needs no binding.
 */
package com.drataro.wallpaperslive3d.screen.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
