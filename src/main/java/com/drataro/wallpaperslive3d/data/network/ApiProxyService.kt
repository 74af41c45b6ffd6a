package com.drataro.wallpaperslive3d.data.network

import com.drataro.wallpaperslive3d.data.model.Proxy
import io.reactivex.Single

/**
 * Hands out the proxy that ProxyService connects through.
 */
class ApiProxyService {

    fun getProxy(): Single<Proxy> = getJson("proxy.json", Proxy::class.java)
}
