/*
 * Wraps the default SharedPreferences as typed properties: favourites, saved wallpapers and proxy
 * stored as Gson JSON, timing and counters, ad flags and the rate prompt. Favourite ids are
 * mirrored in an in-memory set loaded once at construction. Reads use that set, while each toggle
 * rewrites the stored copy. The ad getters combine a global adStatus with a per-format status.
 */
package com.drataro.wallpaperslive3d.data.storage

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.google.gson.Gson
import com.drataro.wallpaperslive3d.data.model.Proxy
import com.drataro.wallpaperslive3d.data.model.Wall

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

class KeyStorage(val context: Context) {

    val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    private var gson = Gson()
    private var isSubscribeLocal: Boolean = false
    /**
     * Favourites are only as fresh as construction time plus this instance's own toggles; calling
     * setFavoriteIds directly does not update this set.
     */
    private val favoriteIdsLocal: HashSet<String> = hashSetOf()

    init {
        favoriteIdsLocal.clear()
        favoriteIdsLocal.addAll(getFavoriteIds())
    }

    fun getFavoriteIds(): Set<String> {
        return sp.getStringSet(KEY_FAVORITE_IDS, emptySet())!!
    }

    fun setFavoriteIds(value: Set<String>) {
        sp.edit().putStringSet(KEY_FAVORITE_IDS, value).apply()
    }

    /**
     * Favourites are keyed by previewFile, not by any other id. A new set copy is written so the
     * stored value never shares the in-memory set object.
     */
    fun changeFavorite(wall: Wall) {
        if (favoriteIdsLocal.contains(wall.previewFile)) {
            favoriteIdsLocal.remove(wall.previewFile)
        } else {
            favoriteIdsLocal.add(wall.previewFile)
        }
        val set = hashSetOf<String>()
        set.addAll(favoriteIdsLocal)
        setFavoriteIds(set)
    }

    fun isFavorite(wall: Wall): Boolean {
        return favoriteIdsLocal.contains(wall.previewFile)
    }


    var liveWall: Wall
        get() {
            // Without a saved value, "{}" is parsed, so the getter yields a Wall built only from
            // Gson defaults instead of null.
            return gson.fromJson(sp.getString(KEY_LIVE_WALLPAPER, "{}"), Wall::class.java)
        }
        set(value) {
            sp.edit().putString(KEY_LIVE_WALLPAPER, gson.toJson(value)).apply()
        }

    var d3Wallpaper: Wall
        get() {
            val wall = gson.fromJson(sp.getString(KEY_WALLPAPER3D, "{}"), Wall::class.java)
            // Pads files to at least three entries with empty strings so callers can index 0 to 2
            // even when fewer layers were saved.
            while (wall.files.size < 3) {
                wall.files.add("")
            }
            return wall
        }
        set(value) {
            sp.edit().putString(KEY_WALLPAPER3D, gson.toJson(value)).apply()
        }

    var proxy: Proxy
        get() {
            return gson.fromJson(sp.getString(KEY_PROXY, "{}"), Proxy::class.java)
        }
        set(value) {
            sp.edit().putString(KEY_PROXY, gson.toJson(value)).apply()
        }

    /**
     * The default is 1,800,000, which is thirty minutes counted in milliseconds despite the name.
     */
    var amountSeconds: Int
        get() = sp.getInt(KEY_AMOUNT_SECONDS, 1000 * 60 * 30)
        set(value) = sp.edit().putInt(KEY_AMOUNT_SECONDS, value).apply()

    var countInstallWall: Int
        get() = sp.getInt(KEY_COUNT_INSTALL_WALL, 0)
        set(value) = sp.edit().putInt(KEY_COUNT_INSTALL_WALL, value).apply()

    var adStatus: Int
        get() = sp.getInt(KEY_AD_STATUS, 1)
        set(value) {
            sp.edit().putInt(KEY_AD_STATUS, value).apply()
        }

    var nativeStatus: Int
        get() = sp.getInt(KEY_NATIVE_STATUS, 1)
        set(value) {
            sp.edit().putInt(KEY_NATIVE_STATUS, value).apply()
        }

    var interStatus: Int
        get() = sp.getInt(KEY_INTER_STATUS, 1)
        set(value) {
            sp.edit().putInt(KEY_INTER_STATUS, value).apply()
        }

    /**
     * Status 0 in either the format flag or the global flag turns the format off. The defaults of
     * 1 leave it on.
     */
    val isInterEnabled: Boolean get() {
        return interStatus != 0 && adStatus != 0
    }

    val isNativeEnabled: Boolean get() {
        return nativeStatus != 0 && adStatus != 0
    }

    /**
     * Value 2 in either flag disables clicks independently of the enabled check. For example,
     * inter 2 with ad 1 is enabled but click-disabled.
     */
    val isInterClickDisabled: Boolean get() {
        return interStatus == 2 || adStatus == 2
    }

    val isNativeClickDisabled: Boolean get() {
        return nativeStatus == 2 || adStatus == 2
    }

    var isNeedRate: Boolean
        get() = sp.getBoolean(KEY_RATE, true)
        set(value) {
            sp.edit().putBoolean(KEY_RATE, value).apply()
        }

    var lastWallpaper: String
        get() = sp.getString(KEY_LAST_WALLPAPER, "")!!
        set(value) {
            sp.edit().putString(KEY_LAST_WALLPAPER, value).apply()
        }

    /**
     * The getter always returns false and the setter stores nothing.
     */
    var isPremium: Boolean
        get() {
            return false
        }
        set(value) {
        }

}
