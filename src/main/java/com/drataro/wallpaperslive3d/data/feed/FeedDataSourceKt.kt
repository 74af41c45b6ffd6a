@file:JvmName("FeedDataSourceKt")

package com.drataro.wallpaperslive3d.data.feed

/**
 * Used as start + COUNT - 1, so each page spans four items.
 */
const val COUNT = 5
