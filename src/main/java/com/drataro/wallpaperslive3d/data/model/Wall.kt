package com.drataro.wallpaperslive3d.data.model

import java.io.Serializable

/**
 * One wallpaper as the server lists it. Paths are under the server's base address and, once
 * downloaded, under filesDir; files holds the layers already downloaded, localFile the main file.
 */
class Wall(
    var previewFile: String = "",
    var mainFile: String = "",
    var layers: Array<String> = arrayOf(),
    var files: MutableList<String> = mutableListOf(),
    var localFile: String = "",
    var progress: Int = 0,
    var position: Int = 0,
    var downloads: Int = 0
) : Serializable {

    companion object {
        val DIFF_CALLBACK = Cat.DIFF_CALLBACK
    }
}
