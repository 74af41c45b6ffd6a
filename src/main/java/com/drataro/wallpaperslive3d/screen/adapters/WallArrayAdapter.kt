/*
 * Feeds a RecyclerView from a paged list whose entries are arrays of walls, NativeAd objects or
 * anything else, and shows them as wall rows, ad rows or empty rows. getItemViewType,
 * onCreateViewHolder and onBindViewHolder must agree on the type, because binding casts both the
 * holder and the entry without checks. setNetworkStatus adds or drops one loading row after the
 * paged entries, and getItemCount counts that row. The cat field is passed with every wall row,
 * and destroyNative releases the ads in the current list.
 */
package com.drataro.wallpaperslive3d.screen.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.nativead.NativeAd
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.AD
import com.drataro.wallpaperslive3d.EMPTY
import com.drataro.wallpaperslive3d.ITEM
import com.drataro.wallpaperslive3d.LOADING
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.screen.holders.AdHolder
import com.drataro.wallpaperslive3d.screen.holders.EmptyHolder
import com.drataro.wallpaperslive3d.screen.holders.LoadingViewHolder
import com.drataro.wallpaperslive3d.screen.holders.WallArrayHolder
import com.drataro.wallpaperslive3d.screen.interfaces.OnCatClickListener

// View types: 0 loading, 1 wall row, 2 native ad, 3 empty
class WallArrayAdapter(
    private val keyStorage: KeyStorage,
    private val onCatClickListener: OnCatClickListener
) : PagedListAdapter<Any, RecyclerView.ViewHolder>(Wall.DIFF_CALLBACK) {

    // 0 means loading, which shows the loading row
    private var networkState = 1
    /**
     * Passed to every wall row on bind; assigning it notifies nothing, so bound rows keep the old
     * value until they rebind.
     */
    var cat: Cat = Cat()


    /**
     * Any view type other than LOADING, AD and EMPTY builds a wall row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == LOADING) {
            val view = inflater.inflate(R.layout.item_loading, parent, false)
            LoadingViewHolder(view)
        } else if (viewType == AD) {
            val view = inflater.inflate(R.layout.layout_ad_list, parent, false)
            AdHolder(keyStorage, view)
        } else if (viewType != EMPTY) {
            val view = inflater.inflate(R.layout.item_three_wall, parent, false)
            WallArrayHolder(view, onCatClickListener)
        } else {
            val view = inflater.inflate(R.layout.item_empty, parent, false)
            EmptyHolder(view)
        }
    }


    override fun getItemViewType(position: Int): Int {
        val item = if (position < super.getItemCount()) getItem(position) else null
        // While loading, an extra last position is the loading row.
        return if (hasExtraRow() && position == itemCount - 1) {
            LOADING
        } else if (item is Array<*>) {
            ITEM
        } else if (item is NativeAd) {
            AD
        } else {
            // Null entries and entries of other types land here.
            EMPTY
        }
    }

    private fun hasExtraRow(): Boolean {
        return networkState == LOADING
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + if (hasExtraRow()) 1 else 0
    }

    /**
     * Tells the RecyclerView only when the loading row appears or disappears. Example: with 12
     * paged entries, moving to LOADING inserts position 12, and moving away removes position 12.
     */
    fun setNetworkStatus(newNetworkState: Int) {
        val previousState = networkState
        val previousExtraRow = hasExtraRow()
        networkState = newNetworkState
        val newExtraRow = hasExtraRow()
        if (previousExtraRow != newExtraRow) {
            if (previousExtraRow) {
                notifyItemRemoved(super.getItemCount())
            } else {
                notifyItemInserted(super.getItemCount())
            }
        } else if (newExtraRow && previousState != newNetworkState) {
            notifyItemChanged(itemCount - 1)
        }
    }


    /**
     * EMPTY rows match neither inner branch and are left unbound.
     */
    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == LOADING) {
            val loadingViewHolder = baseHolder as LoadingViewHolder
            loadingViewHolder.bind(networkState)
        } else if (itemCount > 0 && position < itemCount) {
            if (getItemViewType(position) == AD) {
                val adHolder = baseHolder as AdHolder
                adHolder.bind(getItem(position) as NativeAd)
            } else if (getItemViewType(position) == ITEM) {
                val wallArrayHolder = baseHolder as WallArrayHolder
                @Suppress("UNCHECKED_CAST")
                wallArrayHolder.bind(cat, getItem(position) as Array<Wall?>)
            }
        }
    }

    /**
     * Calls destroy on each NativeAd among the paged entries and leaves those entries in the list.
     */
    fun destroyNative() {
        val size = super.getItemCount()
        for (i in 0 until size) {
            val item = getItem(i)
            if (item is NativeAd) {
                item.destroy()
            }
        }
    }
}
