package com.drataro.wallpaperslive3d

const val RC_VPN = 333

const val RC_LIVE = 111
const val RC_3D = 222

const val KEY_WALL = "wall"
const val KEY_MAIN = "main"
const val KEY_CAT = "cat"
const val KEY_TYPE = "type"
const val KEY_POSITION = "position"



/**
 * Some codes below share values (CONGRAT equals LOADED, EMPTY equals LOADED_ALL), so compare each
 * only within its own group.
 */
const val LOADING = 0
const val LOADED = 2
const val LOADED_ALL = 3
const val PROXY = 4
const val NOT_INIT = 10
const val TIME_OVER = 11
const val CONGRAT = 2
const val EMPTY = 3
const val FOOTER = 4


const val SPLASH = 1
const val ITEM = 1
const val AD = 2
const val SERVICE_LAUNCHED = 7
const val ERROR = 1

const val REOPEN = 3

/**
 * The wallpaper server's base address, ending with "/". The system property "wallpapers.server"
 * points it elsewhere (the start and the tests point it at the stub server on this machine).
 */
val SERVER_URL: String get() = System.getProperty("wallpapers.server") ?: "http://203.0.113.1/"
