package com.drataro.wallpaperslive3d.data.network

import com.google.gson.Gson
import com.drataro.wallpaperslive3d.SERVER_URL
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.model.Main
import com.drataro.wallpaperslive3d.data.model.Wall
import io.reactivex.Single
import java.net.URL

/**
 * The wallpaper server's catalog. Each Single fetches its JSON on the thread that subscribes.
 */
class WallService {

    fun getMain(): Single<Main> = getJson("main.json", Main::class.java)

    fun getLiveCats(): Single<List<Cat>> = getJson("live.json", Array<Cat>::class.java).map { it.toList() }

    fun get3dCats(): Single<List<Cat>> = getJson("3d.json", Array<Cat>::class.java).map { it.toList() }

    fun getStaticCats(): Single<List<Cat>> = getJson("static.json", Array<Cat>::class.java).map { it.toList() }

    /**
     * ref is a category's url.
     */
    fun getWalls(ref: String): Single<List<Wall>> = getJson(ref, Array<Wall>::class.java).map { it.toList() }
}

private val gson = Gson()

/**
 * Reads the server's JSON at path (under SERVER_URL); a missing file or no answer is an error.
 */
internal fun <T> getJson(path: String, type: Class<T>): Single<T> =
    Single.fromCallable { gson.fromJson(URL(SERVER_URL + path).readText(), type) }
