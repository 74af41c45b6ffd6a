/*
 * Holds a current position as LiveData, so that components sharing this ViewModel can observe it.
 */
package com.drataro.wallpaperslive3d.screen.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SharedViewModel : ViewModel() {
    val currentPosition = MutableLiveData<Int>()
}
