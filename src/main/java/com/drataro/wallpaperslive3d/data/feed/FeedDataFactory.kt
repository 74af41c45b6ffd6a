/*
 * Supplies the paging library with feed sources: each create call builds a new FeedDataSource from
 * the current type and url, keeps it in feedDataSource and posts it to mutableLiveData for
 * observers.
 */
package com.drataro.wallpaperslive3d.data.feed

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.drataro.wallpaperslive3d.data.storage.DataStorage
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import java.util.concurrent.ExecutorService

class FeedDataFactory(
    private val keyStorage: KeyStorage,
    private val executor: ExecutorService,
    private val dataStorage: DataStorage,
    var type: String,
    var url: String
) : DataSource.Factory<Int, Any>() {
    var feedDataSource: FeedDataSource? = null
    val mutableLiveData = MutableLiveData<FeedDataSource>()

    override fun create(): DataSource<Int, Any> {
        // Changes to type or url only affect sources created after the change.
        feedDataSource = FeedDataSource(keyStorage, executor, dataStorage, type, url)
        mutableLiveData.postValue(feedDataSource)
        return feedDataSource!!
    }
}
