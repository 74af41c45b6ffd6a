package com.drataro.wallpaperslive3d.data.model

import androidx.recyclerview.widget.DiffUtil
import java.io.Serializable

/**
 * A category: url is where its wallpaper list lies on the server, typeCat is "static", "live" or
 * "3D".
 */
class Cat(
    var name: String = "",
    var url: String = "",
    var cover: String = "",
    var typeCat: String = "",
    var position: Int = 0,
    var walls: Array<Wall> = arrayOf()
) : Serializable {

    companion object {
        /**
         * Paged items are cats, rows of three walls or native ads: cats match by url, rows by
         * their walls' previews, ads only by identity.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Any>() {
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = when {
                oldItem is Cat && newItem is Cat -> oldItem.url == newItem.url
                oldItem is Array<*> && newItem is Array<*> ->
                    oldItem.map { (it as Wall?)?.previewFile } == newItem.map { (it as Wall?)?.previewFile }
                else -> oldItem === newItem
            }

            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean =
                areItemsTheSame(oldItem, newItem)
        }
    }
}
