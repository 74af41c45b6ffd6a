/*
 * Loads the main screen data from DataStorage and exposes it, along with a loading status, as
 * LiveData. The first getMainLiveData call creates the LiveData and starts load. Load posts
 * LOADING, then either LOADED and the data, or ERROR. Each subscription is kept in a
 * CompositeDisposable that is disposed when the view model is cleared.
 */
package com.drataro.wallpaperslive3d.screen.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.drataro.wallpaperslive3d.ERROR
import com.drataro.wallpaperslive3d.LOADED
import com.drataro.wallpaperslive3d.LOADING
import com.drataro.wallpaperslive3d.data.model.Main
import com.drataro.wallpaperslive3d.data.storage.DataStorage

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class MainViewModel(private val dataStorage: DataStorage) : ViewModel() {

    private var mainLiveData: MutableLiveData<Main>? = null
    private val compositeDisposable = CompositeDisposable()
    var statusLiveData: MutableLiveData<Int> = MutableLiveData()

    fun getMainLiveData(): MutableLiveData<Main> {
        // The LiveData must exist before load runs, because the success callback dereferences it
        // with !!.
        if (mainLiveData == null) {
            mainLiveData =
                MutableLiveData()
            load()
        }
        return mainLiveData!!
    }

    fun load() {
        // postValue is used so these updates work even if the callbacks arrive off the main
        // thread.
        statusLiveData.postValue(LOADING)
        val disposable = dataStorage.getMain().subscribe(Consumer { main: Main ->
            statusLiveData.postValue(LOADED)
            mainLiveData!!.postValue(main)
        }, Consumer { e ->
            statusLiveData.postValue(ERROR)
        })
        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        compositeDisposable.dispose()
    }


}
