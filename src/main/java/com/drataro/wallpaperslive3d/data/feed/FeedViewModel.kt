/*
 * Builds a paged feed for the UI from one FeedDataFactory that shares a fixed pool of five
 * threads. The two state streams follow whichever data source the factory's mutableLiveData
 * currently holds. reload writes type and url onto the factory and the current source, then
 * invalidates that source so the list loads again. The lateinit fields mean init must run before
 * any getter, reload or restore.
 */
package com.drataro.wallpaperslive3d.data.feed

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.drataro.wallpaperslive3d.data.storage.DataStorage
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import java.util.concurrent.Executors

class FeedViewModel(
        private val keyStorage: KeyStorage,
        private val dataStorage: DataStorage
) : ViewModel() {

    private lateinit var feedDataFactory: FeedDataFactory
    private lateinit var listLiveData: LiveData<PagedList<Any>>
    private lateinit var listLoadingStateLiveData: LiveData<Int>
    private lateinit var initialStateLiveData: LiveData<Int>
    // One pool for every init, shut down when the view model is cleared.
    private val executor = Executors.newFixedThreadPool(5)

    internal fun init(type: String, url: String = "") {
        feedDataFactory = FeedDataFactory(keyStorage, executor, dataStorage, type, url)

        // switchMap moves each stream onto the new source's LiveData whenever the factory
        // publishes another source.
        listLoadingStateLiveData = Transformations.switchMap(feedDataFactory.mutableLiveData,
                FeedDataSource::networkState)

        initialStateLiveData = Transformations.switchMap(feedDataFactory.mutableLiveData,
                FeedDataSource::initialLoading)

        // With placeholders off, the first load and every later page request five items each.
        val pagedListConfig = PagedList.Config.Builder().setEnablePlaceholders(false).setInitialLoadSizeHint(5).setPageSize(5).build()
        listLiveData = LivePagedListBuilder(feedDataFactory, pagedListConfig).setFetchExecutor(executor).build()
    }

    fun getListLiveData(): LiveData<PagedList<Any>> {
        return listLiveData
    }

    fun getListLoadingStateLiveData(): LiveData<Int> = listLoadingStateLiveData
    fun getInitialStateLiveData(): LiveData<Int> = initialStateLiveData

    fun reload(type: String, url: String = "") {
        feedDataFactory.type = type
        feedDataFactory.url = url
        feedDataFactory.feedDataSource?.type = type
        feedDataFactory.feedDataSource?.url = url
        feedDataFactory.mutableLiveData.value?.invalidate()
    }

    fun restore() {
        feedDataFactory.feedDataSource?.restore()
    }

    override fun onCleared() {
        // The view model can be cleared before init has run, and touching the unset lateinit field
        // would throw.
        if (this::feedDataFactory.isInitialized) {
            feedDataFactory.mutableLiveData.value?.onCleared()
        }
        executor.shutdown()
    }
}
