/*
 * Shows a category's wallpapers in a ViewPager2, but only attaches the pager adapter once two
 * conditions both hold: the wallpaper list from DetailViewModel is non-empty, and the first native
 * ad request has finished, whether it loaded or failed. The LiveData observer and both AdManager
 * callbacks all lead into checkCanShow, and isContentInit keeps that setup to once per view. The
 * selected page is copied into SharedViewModel and KeyStorage, and saved in the instance state so
 * it survives recreation.
 */
package com.drataro.wallpaperslive3d.screen.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.Utils
import com.drataro.wallpaperslive3d.KEY_CAT
import com.drataro.wallpaperslive3d.KEY_MAIN
import com.drataro.wallpaperslive3d.KEY_POSITION
import com.drataro.wallpaperslive3d.LOADED
import com.drataro.wallpaperslive3d.ad.AdManager
import com.drataro.wallpaperslive3d.ad.NativeAdWrapper
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.screen.adapters.pa.WallDetailAdapter
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.kodein
import org.kodein.di.generic.instance

class WallFragment : Fragment(R.layout.fragment_walls), AdManager.OnNativeAdWrapperCallback, KodeinAware {

    companion object {
        val TAG = "WallFragment"

        /**
         * The bundle keys KEY_CAT, KEY_POSITION and KEY_MAIN must match those read back in
         * onCreate.
         */
        fun newInstance(cat: Cat, position: Int, isMain: Boolean): Fragment {
            val fragment = WallFragment()
            val b = Bundle()
            b.putSerializable(KEY_CAT, cat)
            b.putInt(KEY_POSITION, position)
            b.putBoolean(KEY_MAIN, isMain)
            fragment.arguments = b
            return fragment
        }
    }

    override val kodein: Kodein by kodein()

    private val factory: DetailViewModelFactory by instance()
    private val keyStorage: KeyStorage by instance()

    private var adapter: WallDetailAdapter? = null
    private lateinit var cat: Cat
    /**
     * Set by checkCanShow once the adapter is attached, so later list updates or ad callbacks do
     * not rebuild it. It is reset in onViewCreated so that a recreated view gets its own adapter.
     */
    private var isContentInit = false
    /**
     * Opens the ad half of the gate in checkCanShow. It turns true on the first ad success or
     * failure, or straight away in onCreate if mAdManager was already set.
     */
    private var isFirstNativeLoaded = false
    var mAdManager: AdManager? = null
    private var position = 0
    private lateinit var sharedViewModel: SharedViewModel
    private lateinit var viewModel: DetailViewModel
    private var walls: List<Wall> = emptyList()
    private var isMain: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        cat = requireArguments().getSerializable(KEY_CAT) as Cat
        isMain = requireArguments().getBoolean(KEY_MAIN)
        // A saved position takes precedence over the argument position, so the user's last page is
        // restored after recreation instead of the page the fragment was opened with.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(KEY_POSITION)
        } else {
            position = requireArguments().getInt(KEY_POSITION, 0)
        }
        viewModel = ViewModelProviders.of(this@WallFragment, factory)
                .get(DetailViewModel::class.java)
        sharedViewModel = ViewModelProviders.of(requireActivity())
                .get(SharedViewModel::class.java)

        // An ad request is made only when no manager exists yet. If one was already assigned, no
        // new request is made and the ad gate is treated as passed.
        if (mAdManager == null) {
            mAdManager = AdManager(keyStorage, requireContext(), this)
            mAdManager!!.getAd()
        } else {
            isFirstNativeLoaded = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this reset, a view rebuilt from the back stack would skip checkCanShow's setup
        // and leave the new ViewPager2 without an adapter.
        isContentInit = false
        Utils.hideShowStatusBar(requireActivity(), true)

        requireView().findViewById<TextView>(R.id.tvRetry).setOnClickListener {
            viewModel.loadWallpapers(cat)
        }

        // ===================== WALLS view =========================
        requireView().findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 1
        requireView().findViewById<ViewPager2>(R.id.viewPager).isSaveEnabled = true
        requireView().findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(
                object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        this@WallFragment.position = position
                        sharedViewModel.currentPosition.value = position
                        // Looks up the wallpaper at the selected page index and records its
                        // preview file. When isMain is true, checkCanShow later matches this value
                        // to reopen on the same wallpaper.
                        keyStorage.lastWallpaper = walls[this@WallFragment.position].previewFile
                        // The activity is asked to show its UI only if it implements the listener;
                        // otherwise the page change is just recorded.
                        if (requireActivity() is DetailFragment.OnFragmentInteractionListener) {
                            (requireActivity() as DetailFragment.OnFragmentInteractionListener).showUI()
                        }
                    }
                })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initObservers depends on viewLifecycleOwner, which exists only once the view does, so
        // the observers it registers are removed when the view is destroyed.
        initObservers()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_POSITION, position)
    }

    private fun initObservers() {
        viewModel.statusLiveData.observe(viewLifecycleOwner, Observer<Int> { status ->
            if (status != LOADED) {
                // Non-LOADED statuses are passed to Utils.updateCode, which sets the pager,
                // progress bar and error layout. LOADED is left to the walls observer and to
                // checkCanShow, which applies it after the adapter is attached.
                Utils.updateCode(status,
                        requireView().findViewById(R.id.viewPager),
                        requireView().findViewById(R.id.progressBar),
                        requireView().findViewById(R.id.llError))
            }
        })

        // ===================== WALLS =========================
        viewModel.getWallsLiveData(cat).observe(
                viewLifecycleOwner,
                Observer { walls: List<Wall> ->
                    if (this@WallFragment.walls.isNotEmpty()) {
                        // This checks the previous list before it is replaced, so only later
                        // emissions apply LOADED here; the first list goes through checkCanShow.
                        Utils.updateCode(LOADED,
                                requireView().findViewById(R.id.viewPager),
                                requireView().findViewById(R.id.progressBar),
                                requireView().findViewById(R.id.llError))
                    }
                    this@WallFragment.walls = walls
                    // The list is stored before the gate is checked. If the ad has not finished
                    // yet, the matching ad callback calls checkCanShow again later.
                    checkCanShow()
                })
    }

    /**
     * A failed ad opens the gate just like a loaded one, so the wallpapers are never held back by
     * an ad failure.
     */
    override fun onNativeWrapperFailed() {
        isFirstNativeLoaded = true
        checkCanShow()
    }

    override fun onNativeWrapperLoaded(nativeAdWrapper: NativeAdWrapper) {
        isFirstNativeLoaded = true
        checkCanShow()
    }

    private fun checkCanShow() {
        // The view check matters because ad callbacks can arrive when no view exists; in that case
        // setup waits for a later call.
        if (walls.isNotEmpty() && isFirstNativeLoaded && !isContentInit
                && view?.findViewById<ViewPager2>(R.id.viewPager) != null) {
            isContentInit = true
            if (isMain) {
                // This matches by preview file and then uses the wall's own position field. For
                // example, if the last-viewed wallpaper has position 7, the pager opens on page 7
                // rather than the saved or argument position.
                val wall = walls.firstOrNull { it.previewFile == keyStorage.lastWallpaper }
                if (wall != null) {
                    position = wall.position
                }
            }
            adapter = WallDetailAdapter(this@WallFragment, cat, walls, isMain)
            requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = adapter
            // Passing false jumps straight to the page with no scroll animation.
            requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(position, false)
            // Applies the current status now that content is attached, which lets Utils.updateCode
            // make the pager visible.
            Utils.updateCode(viewModel.statusLiveData.value!!,
                    requireView().findViewById(R.id.viewPager),
                    requireView().findViewById(R.id.progressBar),
                    requireView().findViewById(R.id.llError))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter from the pager as the view is torn down. The adapter field itself
        // is cleared later, in onDestroy.
        requireView().findViewById<ViewPager2>(R.id.viewPager)?.apply {
            adapter = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter = null
        // Asks the manager to destroy the ads it loaded for this fragment.
        mAdManager?.destroyAllAds()
    }
}
