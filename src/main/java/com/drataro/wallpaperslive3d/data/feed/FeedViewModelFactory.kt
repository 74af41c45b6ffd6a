/*
 * Supplies a ViewModelProvider with FeedViewModel instances built from the given KeyStorage and
 * DataStorage. create throws for any requested class that FeedViewModel cannot be assigned to, and
 * the unchecked cast returns the new instance as T.
 */
package com.drataro.wallpaperslive3d.data.feed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.drataro.wallpaperslive3d.data.storage.DataStorage
import com.drataro.wallpaperslive3d.data.storage.KeyStorage

class FeedViewModelFactory(private val keyStorage: KeyStorage, private val storage: DataStorage) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (!modelClass.isAssignableFrom(FeedViewModel::class.java)) {
            throw IllegalArgumentException("Unknown View Model Class")
        }
        return FeedViewModel(keyStorage, storage) as T
    }
}
