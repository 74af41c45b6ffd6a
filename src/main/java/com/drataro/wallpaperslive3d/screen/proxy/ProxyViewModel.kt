/*
 * Fetches the proxy on an IO thread and publishes it on the main thread, using status only for the
 * loading and failure states. A success fills proxyLiveData and leaves status at LOADING.
 */
package com.drataro.wallpaperslive3d.screen.proxy

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.drataro.wallpaperslive3d.ERROR
import com.drataro.wallpaperslive3d.LOADING
import com.drataro.wallpaperslive3d.data.model.Proxy
import com.drataro.wallpaperslive3d.data.network.ApiProxyService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ProxyViewModel(private val apiProxyService: ApiProxyService) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    /**
     * ProxyActivity's connection status: 0 while the proxy is fetched, 1 when that fails.
     */
    val status = MutableLiveData<Int>()
    val proxyLiveData = MutableLiveData<Proxy>()

    fun load() {
        status.value = LOADING
        // The subscription is kept so that onCleared can dispose it, and a result arriving after
        // the screen is gone is then dropped.
        compositeDisposable.add(
            apiProxyService.getProxy()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ proxyLiveData.value = it }, { status.value = ERROR })
        )
    }

    override fun onCleared() {
        compositeDisposable.dispose()
    }
}
