/*
 * Shows one banner page per Cat in a ViewPager. Each page inflates item_banner, loads the cat's
 * cover into ivCover and stores the Cat in the view's tag. All pages share one click listener that
 * reads the tag back and reports that Cat through onCatClick. The page object returned to the
 * pager is the view itself, which is why isViewFromObject compares by equality and destroyItem
 * removes that view.
 */
package com.drataro.wallpaperslive3d.screen.adapters.pa

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.drataro.wallpaperslive3d.Images
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.screen.interfaces.OnCatClickListener

class CatPagerAdapter(context: Context, private val cats: Array<Cat>, private val onCatClickListener: OnCatClickListener) : PagerAdapter() {
    private val layoutInflater: LayoutInflater
    /**
     * This single listener serves every page; views without a tag are ignored instead of being
     * cast.
     */
    private val viewOnClickListener = View.OnClickListener { view ->
        if (view.tag != null) {
            val cat = view.tag as Cat
            onCatClickListener.onCatClick(cat)
        }
    }

    override fun getCount() = cats.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // attachToRoot is false because the view is added to the container a few lines below.
        val view = layoutInflater.inflate(R.layout.item_banner, container, false)
        Images.loadImage(view.findViewById<ImageView>(R.id.ivCover), cats[position].cover)
        view.tag = cats[position]
        view.setOnClickListener(viewOnClickListener)
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * POSITION_NONE makes every existing page count as removed on notifyDataSetChanged, so all
     * pages are destroyed and built again from cats.
     */
    override fun getItemPosition(`object`: Any) = POSITION_NONE

    init {
        layoutInflater = LayoutInflater.from(context)
    }
}
