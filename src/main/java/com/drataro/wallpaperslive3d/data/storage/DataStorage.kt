/*
 * Loads wallpaper catalogue data from WallService and downloads wallpaper files into the app's
 * files directory. getMain, getCats and getWallpapers map each network result to stamp list
 * positions on the items; getWallpapers also keeps a per-ref list cache in wallsMap.
 * addDownloadWallpaper builds a Flowable that drives the private download chain. That chain
 * fetches one URL at a time, starting the next only after the previous file exists or finishes,
 * and emits the same mutated Wall as progress, localFile or files change.
 */
package com.drataro.wallpaperslive3d.data.storage

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.google.gson.Gson
import com.drataro.wallpaperslive3d.SERVER_URL
import com.drataro.wallpaperslive3d.Utils
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.model.Main
import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.data.network.WallService

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * A single instance shares wallsMap across calls, so any caller asking for the same ref gets the
 * same cached list object.
 */
class DataStorage(private val context: Context, private val wallService: WallService) {

    private val wallsMap: ConcurrentHashMap<String, List<Wall>> = ConcurrentHashMap()

    val gson: Gson = Gson()

    /**
     * Positions restart at 0 for bottomCat and for trending walls, and the mapping runs on the io
     * scheduler with results delivered on the main thread.
     */
    fun getMain(): Single<Main> {
        return wallService.getMain()
            .map {
                it.bottomCat.forEachIndexed { i, cat ->
                    cat.position = i
                }
                it.trending.walls.forEachIndexed { i, wall ->
                    wall.position = i
                }
                it
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Unlike the other loaders, no schedulers are applied here, so the caller decides where the
     * network call and mapping run.
     */
    fun getCats(type: String): Single<List<Cat>> {
        // Any type other than "live" or "3D" falls through to the static categories, yet that raw
        // type string is still stored in each Cat's typeCat.
        return when (type) {
            "live" -> wallService.getLiveCats()
            "3D" -> wallService.get3dCats()
            else -> wallService.getStaticCats()
        }
            .map { map ->
                map.forEach { m ->
                    m.typeCat = type
                    m.walls.forEachIndexed { i, wall ->
                        wall.position = i
                    }
                }
                map
            }
    }


    /**
     * The cache is keyed by ref only; a hit returns the stored list without touching the network.
     */
    fun getWallpapers(category: String, ref: String): Single<List<Wall>> {
        if (wallsMap.containsKey(ref)) {
            return Single.just(wallsMap[ref]!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
        return wallService.getWalls(ref)
            .map {
                it.forEachIndexed { i, wall ->
                    wall.position = i
                    // download count derived from the preview file name
                    wall.downloads = (Math.abs(wall.previewFile.hashCode()).toDouble() / 100000).toInt()
                }
                // The list is cached only after positions and downloads are filled in, so later
                // cache hits return fully prepared walls.
                wallsMap[ref] = it
                return@map it
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * PRDownloader cancels by tag, and download tags each request with the wall's previewFile, so
     * that is the value a caller must pass.
     */
    fun cancelDownload(url: String) {
        PRDownloader.cancel(url)
    }

    /**
     * A wall with no layers downloads just mainFile into localFile. Otherwise files is emptied and
     * refilled with layer paths in layer order. DROP discards emissions the subscriber is not
     * ready for.
     */
    fun addDownloadWallpaper(wall: Wall): Flowable<Wall> {
        return Flowable.create<Wall>({
            if (wall.layers.size == 0) {
                download(wall, arrayOf(wall.mainFile), 0, it)
            } else {
                wall.files.clear()
                download(wall, wall.layers, 0, it)
            }
        }, BackpressureStrategy.DROP)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Resolves path against the canonical files directory and requires the result to lie strictly
     * below it. For example, "../x" resolves outside, and the base itself fails the separator
     * check.
     */
    private fun isInsideFilesDir(path: String): Boolean {
        val base = context.filesDir.canonicalFile
        val target = File(base, path).canonicalFile
        return target.path.startsWith(base.path + File.separator)
    }

    /**
     * Handles urls[index], then recurses to index + 1 once this file is ready. Any URL that fails
     * the path check, is cancelled or errors emits progress -1 and ends the chain.
     */
    private fun download(wall: Wall, urls: Array<String>, index: Int, e: FlowableEmitter<Wall>) {
        val url = urls[index]
        if (!isInsideFilesDir(url)) {
            wall.progress = -1
            e.onNext(wall)
            return
        }
        // When the file is already on disk, the rest of the chain runs before this emission, so
        // the subscriber sees the state after later existing files were added.
        if (Utils.isWallpaperFileExist(context, url)) {
            // Only the array length matters: a wall with exactly one layer also ends up in
            // localFile rather than files.
            if (urls.size == 1)
                wall.localFile = url
            else {
                wall.files.add(url)
                if (index + 1 < urls.size) {
                    download(wall, urls, index + 1, e)
                }
            }
            e.onNext(wall)
        } else {
            // url is appended directly to the files-dir path, and its parent directories are
            // created so PRDownloader can write the relative file name there.
            val DIR_PATH = context.filesDir.absolutePath + url
            val dirs = DIR_PATH.substring(0, DIR_PATH.lastIndexOf("/"))
            File(dirs).mkdirs()
            val splitPercent = 100f / urls.size

            val fileUrl = SERVER_URL + urls[index]
            PRDownloader.download(fileUrl, context.filesDir.absolutePath, url)
                .setTag(wall.previewFile)
                .build()
                .setOnCancelListener(object : OnCancelListener {
                    override fun onCancel() {
                        wall.progress = -1
                        e.onNext(wall)
                    }
                })
                .setOnProgressListener(object : OnProgressListener {
                    override fun onProgress(progress: Progress) {
                        // Overall progress gives each URL an equal share. With 3 URLs, at index 1
                        // and half the bytes, p = 33.3 + 16.7 = 50.
                        val p = (index * splitPercent + progress.currentBytes.toDouble() / progress.totalBytes * splitPercent).toInt()
                        // An event is emitted only when the percentage rises by at least one whole
                        // point, which limits the events sent to the subscriber.
                        if (p >= wall.progress + 1) {
                            wall.progress = p
                            e.onNext(wall)
                        }
                    }
                })
                .start(object : OnDownloadListener {
                    override fun onError(error: com.downloader.Error?) {
                        wall.progress = -1
                        e.onNext(wall)
                    }

                    override fun onDownloadComplete() {
                        // The completion step runs after 500 ms on the looper of the thread that
                        // delivered the callback, and it starts the next URL from there.
                        Handler(Looper.myLooper()!!).postDelayed({
                            if (urls.size == 1) {
                                wall.localFile = url
                            } else {
                                wall.files.add(url)
                                if (index + 1 < urls.size)
                                    download(wall, urls, index + 1, e)
                            }

                            e.onNext(wall)
                        }, 500)
                    }
                })
        }
    }
}
