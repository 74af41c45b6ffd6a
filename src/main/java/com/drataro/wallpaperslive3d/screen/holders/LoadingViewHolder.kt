/*
 * A footer row that shows a progress spinner while loading.
 */
package com.drataro.wallpaperslive3d.screen.holders

import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.LOADING

class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val progressBar: ProgressBar = view.findViewById<ProgressBar>(R.id.progressBar)

    fun bind(status: Int) {

        // Only the LOADING status shows the bar; any other status value hides it with GONE, which
        // collapses its space.
        if (status == LOADING) {
            progressBar.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.GONE
        }
    }
}
