/*
 * Keeps a page-keyed initial load's params and callback together in one object.
 */
package com.drataro.wallpaperslive3d.data.feed

import androidx.paging.PageKeyedDataSource

class Restore(
        val params: PageKeyedDataSource.LoadInitialParams<Int>,
        val callback: PageKeyedDataSource.LoadInitialCallback<Int, Any>
)
