/*
 * Loads a wallpaper or category feed once from DataStorage and serves it to the paging library in
 * pages of up to four stored entries, each page getting one native ad slot. loadInitial fills
 * items and then hands page 0 to adLoadFinished. loadAfter slices later pages from the same items
 * without fetching again. Each page passes on the current key plus one as its next key, and
 * progress is reported through networkState and initialLoading. A failed initial load is kept in
 * mRestore so restore can repeat it, and onCleared cancels pending subscriptions and drops late ad
 * results.
 */
package com.drataro.wallpaperslive3d.data.feed

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.google.android.gms.ads.nativead.NativeAd
import com.drataro.wallpaperslive3d.ERROR
import com.drataro.wallpaperslive3d.LOADED
import com.drataro.wallpaperslive3d.LOADED_ALL
import com.drataro.wallpaperslive3d.LOADING
import com.drataro.wallpaperslive3d.ad.AdHelper
import com.drataro.wallpaperslive3d.ad.NativeCallBack
import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.data.storage.DataStorage
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.ExecutorService
import kotlin.math.min

/**
 * getList adds COUNT - 1 to the start index to get an exclusive end, so each page takes at most
 * four items.
 */
const val COUNT = 5

class FeedDataSource(
    val keyStorage: KeyStorage,
    private val executor: ExecutorService,
    private val storage: DataStorage,
    var type: String,
    var url: String
) : PageKeyedDataSource<Int, Any>() {

    val networkState = MutableLiveData<Int>()
    val initialLoading = MutableLiveData<Int>()
    private val items = ArrayList<Any>()
    private val compositeDisposable = CompositeDisposable()
    /**
     * Holds the params and callback of the last failed initial load; it is cleared once a page is
     * delivered.
     */
    private var mRestore: Restore? = null
    val handler = Handler(Looper.getMainLooper())
    /**
     * Once set, ads that finish loading are destroyed instead of delivered, and failed ads deliver
     * no page, as the feed's pool is shut down.
     */
    private var isDispose = false

    /**
     * Repeats the failed initial load on the executor with its original callback; it does nothing
     * before any failure or after a success.
     */
    fun restore() {
        if (mRestore != null) {
            executor.execute {
                loadInitial(mRestore!!.params, mRestore!!.callback)
            }
        }
    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, Any>
    ) {
        // States posted here are LOADING while loading and LOADED when done. initialLoading gets
        // ERROR when the load fails and LOADED_ALL for an empty first page.
        initialLoading.postValue(LOADING)
        networkState.postValue(LOADING)
        // An empty url selects categories, stored one per item; otherwise wallpapers are stored as
        // rows.
        val single = if (url.isEmpty()) {
            storage.getCats(type)
                .map {
                    items.clear()
                    items.addAll(it)
                    // Only completion matters here; the subscriber never reads the mapped value.
                    1
                }
        } else {
            storage.getWallpapers(type, url)
                .map {
                    items.clear()
                    // Group wallpapers into rows of three; the last row may be partial
                    var wallpapers = arrayOfNulls<Wall>(3)
                    for (i in it.indices) {
                        val wall = it[i]
                        if (wallpapers[0] == null) {
                            wallpapers[0] = wall
                        } else if (wallpapers[1] == null) {
                            wallpapers[1] = wall
                        } else {
                            wallpapers[2] = wall
                        }
                        // A row is stored when its third slot fills or the input ends. Seven walls
                        // give the rows [w0,w1,w2], [w3,w4,w5] and [w6,null,null].
                        if (wallpapers[2] != null || i == it.size - 1) {
                            items.add(wallpapers)
                            wallpapers = arrayOfNulls(3)
                        }
                    }
                    1
                }
        }
        val disposable = single
            .subscribe(
                {
                    mRestore = null
                    val list = getList(0)
                    // An ad is requested on the main thread only for a full page of four, with
                    // native ads on and the user not premium. Otherwise the page is delivered at
                    // once with a null ad slot.
                    if (keyStorage.isNativeEnabled && !keyStorage.isPremium) {
                        if (list.size == 4) {
                            handler.post {
                                AdHelper().initNative(keyStorage.context, object : NativeCallBack {
                                    override fun onNativeLoaded(nativeAd: NativeAd) {
                                        if (isDispose) {
                                            nativeAd.destroy()
                                        } else {
                                            adLoadFinished(nativeAd, list, 0, null, callback)
                                            initialLoading.postValue(LOADED)
                                        }
                                    }

                                    override fun onNativeFailed() {
                                        if (isDispose) return
                                        adLoadFinished(null, list, 0, null, callback)
                                        initialLoading.postValue(LOADED)
                                    }
                                })
                            }
                        } else{
                            adLoadFinished(null, list, 0, null, callback)
                            initialLoading.postValue(LOADED)
                        }
                    } else {
                        adLoadFinished(null, list, 0, null, callback)
                        initialLoading.postValue(LOADED)
                    }
                },
                {
                    // Keeps the request for restore; networkState leaves LOADING while
                    // initialLoading reports the failure.
                    mRestore = Restore(params, callback)
                    initialLoading.postValue(ERROR)
                    networkState.postValue(LOADED)
                })
        compositeDisposable.add(disposable)
    }

    /**
     * Returns the page for key, starting at key * 4 and holding up to four entries; key 1 gives
     * items 4 to 7. A start past the end makes subList throw, and the catch turns that into an
     * empty list.
     */
    fun getList(key: Int): ArrayList<Any?> {
        val start = key * 4
        val end = start + COUNT - 1
        val list: ArrayList<Any?> = ArrayList()
        try{
            list.addAll(items.subList(start, min(end, items.size)))
        }
        catch (e: Exception){

        }

        return list
    }

    /**
     * Slices the next page from items that are already loaded; no storage call is made here.
     */
    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Any>) {
        networkState.postValue(LOADING)
        val list = getList(params.key)
        if (keyStorage.isNativeEnabled && !keyStorage.isPremium) {
            if (list.size == 4) {
                handler.post(object : Runnable {
                    override fun run() {
                        AdHelper().initNative(
                            keyStorage.context,
                            object : NativeCallBack {

                                override fun onNativeLoaded(nativeAd: NativeAd) {
                                        if (isDispose) {
                                            nativeAd.destroy()
                                        } else {
                                            adLoadFinished(nativeAd, list, params.key, callback, null)
                                            initialLoading.postValue(LOADED)
                                        }
                                }

                                override fun onNativeFailed() {
                                    if (isDispose) return
                                    adLoadFinished(null, list, params.key, callback, null)
                                    initialLoading.postValue(LOADED)
                                }
                            }
                        )
                    }
                })
            }
            else{
                adLoadFinished(null, list, params.key, callback, null)
            }

        } else {
            adLoadFinished(null, list, params.key, callback, null)
        }
    }

    /**
     * Delivers one page. It inserts the ad, or a null slot, then passes the list with next key pos
     * + 1 to whichever callback is non-null. An empty list ends paging: no callback is called, and
     * initialLoading gets LOADED_ALL.
     */
    private fun adLoadFinished(
        nativeAd: NativeAd?, list: ArrayList<Any?>, pos: Int,
        callback: LoadCallback<Int, Any>?, callbackInitial: LoadInitialCallback<Int, Any>?
    ) {
        mRestore = null
        if (list.isNotEmpty()) {
            // Page 0 passes key 1, so the next loadAfter reads getList(1).
            val i = pos + 1
            // The ad slot goes into the middle of a full page, otherwise at the end
            if(list.size > 3)
                list.add(2, nativeAd)
            else
                list.add(nativeAd)

            callback?.onResult(list, i)
            callbackInitial?.onResult(list, null, i)
            networkState.postValue(LOADED)
        } else {
            networkState.postValue(LOADED)
            initialLoading.postValue(LOADED_ALL)
        }
        Log.e(TAG, "callback.onResult")
    }

    /**
     * Leaves the callback uncalled; the initial page gives no previous key, so pages are only
     * appended.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Any>) {
    }

    /**
     * Marks the source disposed so pending ad callbacks drop their results, and cancels the
     * storage subscriptions in compositeDisposable.
     */
    fun onCleared() {
        isDispose = true
        compositeDisposable.dispose()
    }

    companion object {
        val TAG = "FeedDataSource"
    }
}
