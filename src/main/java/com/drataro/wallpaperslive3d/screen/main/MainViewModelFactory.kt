/*
 * Lets the ViewModel provider build MainViewModel with a DataStorage passed in. Asking for any
 * class that is neither MainViewModel nor one of its supertypes throws IllegalArgumentException.
 */
package com.drataro.wallpaperslive3d.screen.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.drataro.wallpaperslive3d.data.storage.DataStorage

class MainViewModelFactory(private val dataStorage: DataStorage) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(MainViewModel::class.java)) {
            return MainViewModel(dataStorage) as T
        } else {
            throw IllegalArgumentException("Unknown View Model Class")
        }
    }
}
