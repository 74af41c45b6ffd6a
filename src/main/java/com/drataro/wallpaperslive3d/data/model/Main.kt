package com.drataro.wallpaperslive3d.data.model

import java.io.Serializable

/**
 * The main screen: the trending strip, the banner categories and the small categories whose
 * walls fill the feed below.
 */
class Main(
    var trending: Cat = Cat(),
    var mainCat: Array<Cat> = arrayOf(),
    var bottomCat: Array<Cat> = arrayOf()
) : Serializable
