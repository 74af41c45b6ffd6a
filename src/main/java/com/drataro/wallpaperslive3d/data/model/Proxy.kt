package com.drataro.wallpaperslive3d.data.model

import java.io.Serializable

/**
 * The SOCKS proxy the server hands out, which ProxyService routes the device through.
 */
class Proxy(
    var host: String = "",
    var port: Int = 0
) : Serializable
