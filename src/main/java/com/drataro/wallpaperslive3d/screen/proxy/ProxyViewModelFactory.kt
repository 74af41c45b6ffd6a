/*
 * Builds ProxyViewModel with the ApiProxyService it was given, for ViewModelProvider.
 */
package com.drataro.wallpaperslive3d.screen.proxy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.drataro.wallpaperslive3d.data.network.ApiProxyService

class ProxyViewModelFactory(private val apiProxyService: ApiProxyService) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Any requested class that ProxyViewModel cannot be assigned to is refused, so the cast
        // below always matches the caller's type.
        if (!modelClass.isAssignableFrom(ProxyViewModel::class.java)) {
            throw IllegalArgumentException("Unknown View Model Class")
        }
        return ProxyViewModel(apiProxyService) as T
    }
}
