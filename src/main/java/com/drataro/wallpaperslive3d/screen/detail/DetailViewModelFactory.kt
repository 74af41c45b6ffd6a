/*
 * Builds a DetailViewModel with the given DataStorage for ViewModelProvider and rejects any other
 * requested class.
 */
package com.drataro.wallpaperslive3d.screen.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.drataro.wallpaperslive3d.data.storage.DataStorage

class DetailViewModelFactory (
    private val dataStorage: DataStorage
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes such as ViewModel, so the unchecked cast below
        // holds for every class that passes this check.
        if (!modelClass.isAssignableFrom(DetailViewModel::class.java)) {
            throw IllegalArgumentException("Unknown View Model Class")
        }
        return DetailViewModel(dataStorage) as T
    }
}
