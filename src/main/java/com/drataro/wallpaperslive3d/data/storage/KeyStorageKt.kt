@file:JvmName("KeyStorageKt")

package com.drataro.wallpaperslive3d.data.storage

const val KEY_FAVORITE_IDS = "favorite_ids"
const val KEY_LIVE_WALLPAPER = "live_wallpaper"
const val KEY_WALLPAPER3D = "3d_wallpaper"
const val KEY_PROXY = "proxy"
const val KEY_AMOUNT_SECONDS = "amount_seconds"
const val KEY_COUNT_INSTALL_WALL = "count_set_images"
const val KEY_AD_STATUS = "ad_status"
const val KEY_NATIVE_STATUS = "native_status"
const val KEY_INTER_STATUS = "inter_status"
const val KEY_RATE = "rate"
const val KEY_LAST_WALLPAPER = "last_wallpaper"
