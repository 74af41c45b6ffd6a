/*
 * Builds the home screen: a trending wall row, a pager of main categories, a row of small
 * categories and a paged wall list under it, plus an optional native ad. MainViewModel delivers a
 * Main; each delivery fills the top views and starts FeedViewModel on the selected small category,
 * whose paged list and load states then drive the lower list. Category and wall clicks open
 * WallsActivity or WallActivity, and the 4K and live buttons switch fragments through
 * NavigationActivity. ViewModels and the array adapter are made in onCreate, views are wired in
 * onViewCreated, observers are added in onActivityCreated, and ads are released in onDestroyView.
 */
package com.drataro.wallpaperslive3d.screen.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.appbar.AppBarLayout
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.Utils
import com.drataro.wallpaperslive3d.ad.AdHelper
import com.drataro.wallpaperslive3d.ad.NativeCallBack
import com.drataro.wallpaperslive3d.data.feed.FeedViewModel
import com.drataro.wallpaperslive3d.data.feed.FeedViewModelFactory
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.model.Main
import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.screen.adapters.CatSmallAdapter
import com.drataro.wallpaperslive3d.screen.adapters.WallAdapter
import com.drataro.wallpaperslive3d.screen.adapters.WallArrayAdapter
import com.drataro.wallpaperslive3d.screen.adapters.pa.CatPagerAdapter
import com.drataro.wallpaperslive3d.screen.detail.WallActivity
import com.drataro.wallpaperslive3d.screen.interfaces.OnCatClickListener
import com.drataro.wallpaperslive3d.screen.navigation.NavigationActivity
import com.drataro.wallpaperslive3d.screen.walls.WallsActivity
import com.drataro.wallpaperslive3d.setAllEnabled
import com.drataro.wallpaperslive3d.ERROR
import com.drataro.wallpaperslive3d.LOADED
import com.drataro.wallpaperslive3d.LOADING
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.kodein
import org.kodein.di.generic.instance

/**
 * The fragment is the click listener given to WallAdapter, WallArrayAdapter and CatPagerAdapter,
 * so category clicks from those open a new screen, unlike clicks in catSmallAdapter.
 */
class MainFragment : Fragment(R.layout.fragment_main),
    OnCatClickListener, KodeinAware {

    /**
     * The instance() delegates resolve through this container on first read, so they are only used
     * from onCreate onward, once the fragment has a context.
     */
    override val kodein by kodein()
    private val keyStorage: KeyStorage by instance()
    private val feedFactory: FeedViewModelFactory by instance()
    private val factory: MainViewModelFactory by instance()

    /**
     * Assigned in onCreate; the listener of catSmallAdapter reads it when a small category is
     * clicked.
     */
    lateinit var feedViewModel: FeedViewModel
    /**
     * Holds the loaded ad only while the view exists, so onDestroyView can release it.
     */
    private var nativeAd : NativeAd? = null

    private lateinit var viewModel: MainViewModel

    /**
     * Created in onCreate rather than here because it needs keyStorage, which can only be read
     * once the fragment is attached.
     */
    lateinit var wallArrayAdapter: WallArrayAdapter
    private val adHelper: AdHelper = AdHelper()

    /**
     * A small category click reloads the feed below in place instead of opening WallsActivity; a
     * wall click behaves as the fragment's own onWallClick.
     */
    var catSmallAdapter: CatSmallAdapter = CatSmallAdapter(object : OnCatClickListener {
        override fun onCatClick(cat: Cat) {
            feedViewModel.reload(cat.typeCat, cat.url)
        }

        override fun onWallClick(cat: Cat, wall: Wall) {
            startActivity(
                WallActivity.makeIntent(requireActivity(), cat, wall.position)
            )
        }


    })
    private var wallAdapter = WallAdapter(this)
    /**
     * An empty Main until data arrives, so a title click before loading passes the trending
     * category of this default.
     */
    var main = Main()


    /**
     * The view tag must be a String set in initUI ("static" or "live"); it is passed as is to
     * openFragment, and a view without a String tag would make the cast throw.
     */
    private val internalClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val type = view.tag as String
            (requireActivity() as NavigationActivity).openFragment(type)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both ViewModels are scoped to this fragment, so they outlive configuration changes while
        // the fragment itself is recreated.
        viewModel = ViewModelProviders.of(this, factory).get(MainViewModel::class.java)
        feedViewModel = ViewModelProviders.of(this, feedFactory).get(FeedViewModel::class.java)
        wallArrayAdapter = WallArrayAdapter(keyStorage, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Passes true to the status bar helper before the views are wired.
        Utils.hideShowStatusBar(requireActivity(), true)
        initUI()

        // The ad is requested only for non-premium users, and only when native ads are switched
        // on.
        if (!keyStorage.isPremium && keyStorage.isNativeEnabled ){
            adHelper.initNative(requireContext(), object : NativeCallBack {
                override fun onNativeLoaded(nativeAd: NativeAd) {
                    super.onNativeLoaded(nativeAd)
                    // An ad that arrives after the view is gone is released at once.
                    if (this@MainFragment.view == null) {
                        nativeAd.destroy()
                        return
                    }
                    // Kept in the field so onDestroyView can destroy it along with the view.
                    this@MainFragment.nativeAd = nativeAd
                    // findViewById returns null if the layout has no rlAd, in which case the ad is
                    // kept but not shown.
                    val layoutNativeAdContainer = requireView().findViewById<RelativeLayout>(R.id.rlAd)
                    if (layoutNativeAdContainer != null) {
                        AdHelper.populateNativeAdView(
                            layoutInflater,
                            nativeAd,
                            layoutNativeAdContainer,
                            AdHelper.LIST
                        )
                        // Disabling every child leaves the ad visible but not clickable.
                        if (keyStorage.isNativeClickDisabled){
                            layoutNativeAdContainer.setAllEnabled(false)
                        }
                    }
                }

                // Nothing is done on failure, so the rlAd container stays as laid out.
                override fun onNativeFailed() {
                    super.onNativeFailed()
                }

            })
        }


    }

    /**
     * Wires listeners and adapters once per view; the data itself arrives later through
     * initUI(main).
     */
    private fun initUI() {
        requireView().findViewById<TextView>(R.id.tvRetry).setOnClickListener {
            viewModel.load()
        }

        requireView().findViewById<TextView>(R.id.tvTitle).setOnClickListener {
            onCatClick(main.trending)
        }

        requireView().findViewById<TextView>(R.id.tv4k).setOnClickListener(internalClickListener)
        requireView().findViewById<TextView>(R.id.tvLive).setOnClickListener(internalClickListener)
        requireView().findViewById<ImageView>(R.id.iv4k).setOnClickListener(internalClickListener)
        requireView().findViewById<ImageView>(R.id.ivLive).setOnClickListener(internalClickListener)
        // The tags name the fragment type for internalClickListener; both the text and the icon of
        // a button carry the same tag, so either opens the same screen.
        requireView().findViewById<TextView>(R.id.tv4k).tag = "static"
        requireView().findViewById<ImageView>(R.id.iv4k).tag = "static"
        requireView().findViewById<TextView>(R.id.tvLive).tag = "live"
        requireView().findViewById<ImageView>(R.id.ivLive).tag = "live"

        requireView().findViewById<RecyclerView>(R.id.rvWalls).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvWalls).adapter = wallAdapter

        requireView().findViewById<RecyclerView>(R.id.rvCats).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvCats).adapter = catSmallAdapter

        requireView().findViewById<RecyclerView>(R.id.rvWallArray).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvWallArray).adapter = wallArrayAdapter

    }

    /**
     * Runs on every Main delivery; a new CatPagerAdapter is set each time, so the pager is rebuilt
     * from main.mainCat.
     */
    fun initUI(main: Main) {

        this.main = main

        requireView().findViewById<TextView>(R.id.tvTitle).text = main.trending.name
        requireView().findViewById<ViewPager>(R.id.vp).adapter =
            CatPagerAdapter(requireContext(), main.mainCat, this)

        // The category is set before the walls so each bound wall row knows which category it
        // belongs to when clicked.
        wallAdapter.cat = main.trending
        wallAdapter.changeDataSet(main.trending.walls)

        catSmallAdapter.changeDataSet(main.bottomCat)


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initObservers()
    }

    /**
     * Every observer uses viewLifecycleOwner, so callbacks stop when the view is destroyed and
     * none run against a missing view.
     */
    private fun initObservers() {
        viewModel.statusLiveData.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(status: Int?) {

                // The !! relies on the status LiveData never holding null.
                updateStatus(status!!)
            }
        })

        viewModel.getMainLiveData().observe(viewLifecycleOwner, object : Observer<Main> {
            override fun onChanged(main: Main?) {
                initUI(main!!)

                // selectedPosition indexes bottomCat; with position 0 the feed starts on the first
                // small category, and an empty bottomCat would throw here.
                val cat = main.bottomCat.get(catSmallAdapter.selectedPosition)

                // init starts the feed with that category's type and url; later small category
                // clicks go through reload instead.
                feedViewModel.init(cat.typeCat, cat.url)

                feedViewModel.getListLiveData().observe(viewLifecycleOwner, object : Observer<PagedList<Any>> {
                    override fun onChanged(list: PagedList<Any>?) {
                        wallArrayAdapter.submitList(list)
                        // The adapter's category is read again from the current selection, so
                        // walls opened from the list belong to the category that was last chosen.
                        wallArrayAdapter.cat = this@MainFragment.main.bottomCat.get(catSmallAdapter.selectedPosition)
                        requireView().findViewById<RecyclerView>(R.id.rvWalls).scrollToPosition(0)
                    }
                })

                feedViewModel.getListLoadingStateLiveData().observe(viewLifecycleOwner, object : Observer<Int> {
                    override fun onChanged(status: Int?) {
                        // Paging progress of later pages goes to the adapter, while the first-load
                        // state is handled by the observer below.
                        wallArrayAdapter.setNetworkStatus(status!!)
                    }
                })

                feedViewModel.getInitialStateLiveData().observe(viewLifecycleOwner, object : Observer<Int> {
                    override fun onChanged(status: Int?) {
                        // This state only swaps the lower list and its spinner pb; values other
                        // than the three constants leave visibility as it was.
                        when (status) {
                            LOADING -> {
                                requireView().findViewById<RecyclerView>(R.id.rvWallArray).visibility = View.GONE
                                requireView().findViewById<ProgressBar>(R.id.pb).visibility = View.VISIBLE
                            }
                            ERROR -> {
                                requireView().findViewById<RecyclerView>(R.id.rvWallArray).visibility =
                                    View.GONE
                                requireView().findViewById<ProgressBar>(R.id.pb).visibility = View.GONE
                            }
                            LOADED -> {
                                requireView().findViewById<RecyclerView>(R.id.rvWallArray).visibility =
                                    View.VISIBLE
                                requireView().findViewById<ProgressBar>(R.id.pb).visibility = View.GONE
                            }

                        }
                    }
                })

            }
        })
    }

    /**
     * Whole-screen state: exactly one of the spinner, the error block or the content (list plus
     * app bar) is visible; for ERROR the llError block holds tvRetry, whose click calls
     * viewModel.load() and so leads back here through statusLiveData.
     */
    private fun updateStatus(status: Int) {
        when (status) {
            LOADING -> {
                requireView().findViewById<RecyclerView>(R.id.rvWallArray).visibility = View.GONE
                requireView().findViewById<AppBarLayout>(R.id.appBar).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llError).visibility = View.GONE
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }
            ERROR -> {
                requireView().findViewById<RecyclerView>(R.id.rvWallArray).visibility = View.GONE
                requireView().findViewById<AppBarLayout>(R.id.appBar).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llError).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
            LOADED -> {
                requireView().findViewById<RecyclerView>(R.id.rvWallArray).visibility = View.VISIBLE
                requireView().findViewById<AppBarLayout>(R.id.appBar).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llError).visibility = View.GONE
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }

        }

    }

    /**
     * Called from the pager, the trending title and the wall adapters; opens the full category
     * screen.
     */
    override fun onCatClick(cat: Cat) {
        startActivity(
            WallsActivity.makeIntent(requireActivity(),cat)
        )
    }

    /**
     * The wall's position is passed so WallActivity can start at that wall within the category.
     */
    override fun onWallClick(cat: Cat, wall: Wall) {
        startActivity(
            WallActivity.makeIntent(requireActivity(), cat, wall.position)
        )
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter releases the ads it holds, then the fragment releases its own.
        wallArrayAdapter.destroyNative()
        nativeAd?.destroy()
    }



}
