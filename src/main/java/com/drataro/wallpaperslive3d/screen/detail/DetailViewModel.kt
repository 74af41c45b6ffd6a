/*
 * Loads the wallpapers of one category and tracks one wallpaper download for the detail screen,
 * and reports both through LiveData. loadWallpapers posts LOADING to statusLiveData, then either
 * LOADED with the list or ERROR. addDownload sets the wall at once, then posts each value the
 * storage emits. Every subscription goes into one CompositeDisposable, which onCleared disposes
 * before it cancels the wall last held in wallDownloadLiveData.
 */
package com.drataro.wallpaperslive3d.screen.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.drataro.wallpaperslive3d.ERROR
import com.drataro.wallpaperslive3d.LOADED
import com.drataro.wallpaperslive3d.LOADING
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.data.storage.DataStorage

import io.reactivex.disposables.CompositeDisposable

class DetailViewModel (
    private val dataStorage: DataStorage
) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    private var wallLiveData = MutableLiveData<List<Wall>>()

    var statusLiveData = MutableLiveData<Int>()

    var wallDownloadLiveData = MutableLiveData<Wall>()

    fun addDownload(wall: Wall) {
        // This is set directly rather than posted, so the wall is there right away for observers
        // and for onCleared, and the call must be made on the main thread.
        wallDownloadLiveData.value = wall
        val downloadDisposable =
            dataStorage.addDownloadWallpaper(wall)
                .subscribe({
                    // postValue works from any thread, so it does not matter which thread the
                    // storage emits on.
                    wallDownloadLiveData.postValue(it)
                }, {
                    // A failed download shows as one that could not finish.
                    wall.progress = -1
                    wallDownloadLiveData.postValue(wall)
                })
        compositeDisposable.add(downloadDisposable)
    }

    /**
     * Every call starts a new load and adds another subscription, but the same LiveData is
     * returned each time, so observers see whichever load posts last.
     */
    fun getWallsLiveData(cat: Cat): MutableLiveData<List<Wall>> {
        loadWallpapers(cat)

        return wallLiveData
    }

    fun loadWallpapers(cat: Cat) {
        statusLiveData.postValue(LOADING)
        val wallpapersDisposable =
            dataStorage.getWallpapers(cat.typeCat, cat.url)
                .subscribe({
                    statusLiveData.postValue(LOADED)
                    wallLiveData.postValue(it)
                }, {
                    // On failure the wall list keeps its previous value, and only the status
                    // changes.
                    statusLiveData.postValue(ERROR)
                })
        compositeDisposable.add(wallpapersDisposable)
    }

    override fun onCleared() {
        // Disposing first stops any further posts before the pending download is cancelled by its
        // preview file.
        compositeDisposable.dispose()
        wallDownloadLiveData.value?.let {
            dataStorage.cancelDownload(it.previewFile)
        }
    }
}
