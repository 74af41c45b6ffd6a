/*
 * Shows one wallpaper (a live video, a layered 3D scene or a static image), downloads it when
 * needed and lets the user apply it. onCreate reads the arguments written by newInstance.
 * onViewCreated checks which files are already local and either opens the content or shows a
 * native ad. A download starts when the activity-scoped SharedViewModel's currentPosition equals
 * this fragment's position, and each download emission re-runs updateUI. onPause tears down the
 * video player and the GL preview and sets isNeedInit, so onResume rebuilds them; the host
 * activity must implement OnFragmentInteractionListener.
 */
package com.drataro.wallpaperslive3d.screen.detail

import android.content.ActivityNotFoundException
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.drataro.wallpaperslive3d.Delegate
import com.drataro.wallpaperslive3d.Images
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.Utils
import com.drataro.wallpaperslive3d.setAllEnabled
import com.drataro.wallpaperslive3d.KEY_CAT
import com.drataro.wallpaperslive3d.KEY_MAIN
import com.drataro.wallpaperslive3d.KEY_POSITION
import com.drataro.wallpaperslive3d.KEY_WALL
import com.drataro.wallpaperslive3d.RC_3D
import com.drataro.wallpaperslive3d.RC_LIVE
import com.drataro.wallpaperslive3d.ad.AdHelper
import com.drataro.wallpaperslive3d.ad.AdManager
import com.drataro.wallpaperslive3d.ad.NativeAdWrapper
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.screen.congr.CongrActivity
import com.drataro.wallpaperslive3d.wallpapers.d3.GLWallpaperPreview
import com.drataro.wallpaperslive3d.wallpapers.d3.Wallpaper3dService
import com.drataro.wallpaperslive3d.wallpapers.live.LiveWallpaperService

import java.io.File

import kotlinx.android.synthetic.main.fragment_detail.view.*

import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance
import org.kodein.di.android.x.kodein

class DetailFragment : Fragment(R.layout.fragment_detail), KodeinAware, View.OnClickListener {
    override val kodein by kodein()
    private val keyStorage: KeyStorage by instance()
    /**
     * Filled from the arguments in onCreate; wall is then changed in place, since its files and
     * localFile record what is available on disk.
     */
    lateinit var cat: Cat
    lateinit var wall: Wall
    private lateinit var sharedViewModel: SharedViewModel
    private lateinit var detailViewModel: DetailViewModel
    /**
     * This fragment's index, compared with the shared currentPosition to decide when to start the
     * download and whether a 3D preview may start on resume.
     */
    private var position: Int = 0
    private var currentPosition: Int = 0
    private val factory: DetailViewModelFactory by instance()
    lateinit var adManager: AdManager
    /**
     * Set when playback could not start because the fragment was not resumed, and on every
     * onPause; onResume acts on it once and clears it.
     */
    private var isNeedInit = false
    /**
     * True from onResume until onPause; the delayed callbacks in initVideo and init3d check it
     * again when they run.
     */
    var isResume = false
    var player: SimpleExoPlayer? = null
    private var isMain = true
    /**
     * Time the view was created; updateUI uses it to keep the loading state on screen longer
     * during the first 4000 ms.
     */
    private var timeInit = 0L
    /**
     * Guards the position observer so that addDownload is called at most once per created view; it
     * is reset in onViewCreated.
     */
    private var isDownloading = false
    private var nativeAdWrapper: NativeAdWrapper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if no arguments were set, and the casts fail if the keys hold
        // other types.
        cat = requireArguments().getSerializable(KEY_CAT) as Cat
        wall = requireArguments().getSerializable(KEY_WALL) as Wall
        position = requireArguments().getInt(KEY_POSITION)
        isMain = requireArguments().getBoolean(KEY_MAIN)
        // The detail model is scoped to this fragment, but the shared model is scoped to the
        // activity, so every such fragment sees the same currentPosition.
        detailViewModel = ViewModelProviders.of(this, factory).get(DetailViewModel::class.java)
        sharedViewModel = ViewModelProviders.of(requireActivity()).get(SharedViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        timeInit = System.currentTimeMillis()
        // listener is assigned in onAttach, which runs before this, so the !! only fails once it
        // has been reset in onDetach.
        adManager = listener!!.getAdManager()
        isDownloading = false
        if (isMain) {
            requireView().viewShadow.visibility = View.VISIBLE
        } else {
            requireView().viewShadow.visibility = View.INVISIBLE
        }

        requireView().livSave.setOnClickListener(this)
        requireView().tvRetry.setOnClickListener(this)

        requireView().rlMain.setOnClickListener(this)
        // Consumes clicks so they don't reach the views below
        requireView().rlStart.setOnClickListener {}
        initUI()
        // Cleared on each view creation, so files holds the layers again only when every layer is
        // found locally.
        wall.files.clear()
        // Example: with three layers all on disk, files gets all three and updateUI opens the
        // scene. If any layer is missing but mainFile exists, mainFile becomes localFile.
        // Otherwise only the main page shows an ad here.
        if (wall.layers.isNotEmpty()) {
            if (checkFileExists(wall.layers)) {
                wall.files.addAll(wall.layers)
                updateUI()
            } else if (Utils.isWallpaperFileExist(requireContext(), wall.mainFile)) {
                wall.localFile = wall.mainFile
                updateUI()
            } else if (isMain) {
                initNative()
            }
        } else if (Utils.isWallpaperFileExist(requireContext(), wall.mainFile)) {
            wall.localFile = wall.mainFile
            updateUI()
        } else if (isMain) {
            initNative()
        }
        // Pages that are not main always get an ad, whatever their file state; main pages get one
        // only when nothing is local.
        if (!isMain) {
            initNative()
        }
    }

    /**
     * Checks every layer, with no early exit, and returns true for an empty array.
     */
    private fun checkFileExists(
        layers: Array<String>
    ): Boolean {
        var isSuccess = true
        layers.forEach {
            if (!Utils.isWallpaperFileExist(requireContext(), it)) {
                isSuccess = false
            }
        }
        return isSuccess
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initObservers()
    }

    private fun initObservers() {
        // Null emissions are ignored; updateUI reads its state from wall, not from the emitted
        // value.
        detailViewModel.wallDownloadLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                updateUI()
            }
        })
        // currentPosition is also kept for the 3D check in onResume.
        sharedViewModel.currentPosition.observe(viewLifecycleOwner, Observer {
            currentPosition = it
            if (position == it && !isDownloading) {
                isDownloading = true
                detailViewModel.addDownload(wall)
            }
        })
    }

    /**
     * Example: localFile empty and two layers with two files leads to openMain. Progress 0 or 40
     * shows loading. Progress -1 on a main page 1500 ms after view creation waits 3000 ms and then
     * shows the error view. On any other page it shows the error view at once.
     */
    private fun updateUI() {

        if (wall.localFile.isEmpty()) {

            if (wall.layers.isNotEmpty() && wall.layers.size == wall.files.size) {
                openMain()
            } else if (wall.progress >= 0) {
                // Non-negative progress shows the loading view; negative progress hides it and shows the error view.
                showLoading()
            } else if (wall.progress < 0 && isMain) {
                // Shortly after opening, keep the loading state a while longer before hiding it
                if (System.currentTimeMillis() - timeInit < 4000)
                    // The delayed callback checks view?.llLoading, so it does nothing once the
                    // view is gone.
                    Handler(Looper.myLooper()!!).postDelayed({
                        if (view?.llLoading != null) {
                            hideLoading()
                        }
                    }, 3000)
                else
                    hideLoading()
            } else hideLoading()

        } else {
            openMain()
        }
    }

    private fun initUI() {
        Images.loadImage(
            requireView().ivPreview,
            wall.previewFile
        )
        updateFavorite()
    }

    override fun onResume() {
        super.onResume()
        isResume = true

        if (isNeedInit) {
            // Live video restarts whenever it is pending. 3D restarts only when all layers are
            // local and this page is the current position.
            if (cat.typeCat == "live") {
                initVideo()
            } else if (cat.typeCat == "3D" && wall.files.size == wall.layers.size
                && position == currentPosition
            ) {
                init3d()
            }
            isNeedInit = false
        }
    }

    /**
     * The player is stopped and detached from playerView before being dropped, and isNeedInit
     * makes the next onResume rebuild the content.
     */
    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause ${wall.position}")
        isResume = false
        player?.pause()
        player?.stop()
        requireView().playerView.player = null
        player = null
        isNeedInit = true
        // The GL preview is stopped and its container emptied, because init3d inflates a fresh one
        // each time.
        if (cat.typeCat == "3D" && wall.files.isNotEmpty()) {
            val wallpaperPreview = requireView().findViewById<GLWallpaperPreview>(R.id.glwp)
            if (wallpaperPreview != null) {
                wallpaperPreview.stop()
            }
            requireView().rlGlwp.removeAllViews()
        }
    }

    /**
     * Must be implemented by the host activity. hideUI and showUI default to doing nothing, and
     * only getAdManager is required.
     */
    interface OnFragmentInteractionListener {
        fun hideUI() {}

        fun showUI() {}

        fun getAdManager(): AdManager
    }

    private var listener: OnFragmentInteractionListener? = null

    companion object {
        /**
         * position and isMain are stored boxed as Serializable; getInt and getBoolean in onCreate
         * read those boxed values back.
         */
        fun newInstance(
            cat: Cat,
            wall: Wall,
            position: Int,
            isMain: Boolean
        ): Fragment =
            DetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_CAT, cat)
                    putSerializable(KEY_WALL, wall)
                    putSerializable(KEY_POSITION, position)
                    putSerializable(KEY_MAIN, isMain)
                }
            }

        val TAG = "DetailFragment"
    }

    /**
     * Loading and error views are exclusive: this shows loading and hides the error view.
     */
    private fun showLoading() {
        requireView().llLoading.visibility = View.VISIBLE
        requireView().llError.visibility = View.GONE
    }

    /**
     * Hiding the loading view always shows the error view with its retry button.
     */
    private fun hideLoading() {
        requireView().llError.visibility = View.VISIBLE
        requireView().llLoading.visibility = View.GONE
    }

    /**
     * Does nothing if the ad manager has no ad. Otherwise it counts a view, keeps the wrapper so
     * onDestroy can release it, and fills rlAd2 in the LIST layout on main pages or rlAd in the
     * SMALL layout elsewhere, disabling clicks when the stored key says so.
     */
    private fun initNative() {
        val wrapper = adManager.getAd()
        wrapper?.let {
            it.countView++
            nativeAdWrapper = it
            if (isMain) {
                if (requireView().rlAd2 != null) {
                    AdHelper.populateNativeAdView(
                        layoutInflater,
                        nativeAdWrapper!!.nativeAd, requireView().rlAd2, AdHelper.LIST
                    )
                    requireView().rlAd2.visibility = View.VISIBLE
                    if (keyStorage.isNativeClickDisabled) {
                        requireView().rlAd2.setAllEnabled(false)
                    }
                }
            } else if (requireView().rlAd != null) {
                AdHelper.populateNativeAdView(
                    layoutInflater,
                    nativeAdWrapper!!.nativeAd, requireView().rlAd, AdHelper.SMALL
                )
                if (keyStorage.isNativeClickDisabled) {
                    requireView().rlAd.setAllEnabled(false)
                }
            }
        }
    }

    /**
     * A live video starts only when the fragment is resumed, otherwise onResume starts it. 3D goes
     * to init3d, and any other type loads localFile into the preview image.
     */
    private fun openMain() {
        requireView().rlStart.visibility = View.GONE
        requireView().rlMain.visibility = View.VISIBLE
        if (cat.typeCat == "live") {
            if (isResume) {
                initVideo()
            } else {
                isNeedInit = true
            }
        } else if (cat.typeCat == "3D") {
            init3d()
        } else {
            Images.loadImageFromFile(requireView().ivPreview, wall.localFile)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.livSave -> {
                if (cat.typeCat == "live") {
                    try {
                        // The wall is stored before the chooser opens, with this app's live
                        // service preselected; the result goes to the activity with RC_LIVE.
                        keyStorage.liveWall = wall
                        val intent = Intent()
                        intent.action = "android.service.wallpaper.CHANGE_LIVE_WALLPAPER"
                        intent.putExtra(
                            "android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                            ComponentName(requireContext(), LiveWallpaperService::class.java)
                        )
                        requireActivity().startActivityForResult(intent, RC_LIVE)
                        player?.stop()
                    } catch (e: Throwable) {
                        Toast.makeText(
                            requireContext(),
                            R.string.wallpaper_not_support,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else if (cat.typeCat == "3D") {
                    val wpm = WallpaperManager.getInstance(requireContext())
                    val wallpaperInfo = wpm.wallpaperInfo
                    keyStorage.d3Wallpaper = wall
                    // Example: if the active wallpaper is already this package's 3D service, only
                    // the stored wall changes and the congratulation screen opens without the
                    // chooser.
                    val isWallpaperSet =
                        (wallpaperInfo != null && wallpaperInfo.serviceName == requireContext().packageName + ".wallpapers.d3.Wallpaper3dService")

                    if (!isWallpaperSet) {
                        try {
                            val intent = Intent()
                            intent.action = "android.service.wallpaper.CHANGE_LIVE_WALLPAPER"
                            intent.putExtra(
                                "android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", ComponentName(
                                    requireContext(),
                                    Wallpaper3dService::class.java
                                )
                            )
                            requireActivity().startActivityForResult(
                                intent,
                                RC_3D
                            )
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(
                                requireContext(),
                                R.string.wallpaper_not_support,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        startActivity(Intent(requireContext(), CongrActivity::class.java))
                    }
                } else {
                    try {
                        // A failure setting a static wallpaper shows the error, and the
                        // congratulation screen does not open.
                        val bitmap = Images.getBitmapFromView(requireView().ivPreview)
                        if (bitmap != null)
                            Images.setAsWallpaper(requireContext(), bitmap)
                    } catch (e: Throwable) {
                        Toast.makeText(requireContext(), R.string.err, Toast.LENGTH_LONG).show()
                        return
                    }
                    startActivity(Intent(requireContext(), CongrActivity::class.java))
                }

            }

            // A tap on the content brings back hidden buttons and the ad, and asks the host to
            // show its UI.
            R.id.rlMain -> {
                if (requireView().llButtons.visibility == View.GONE) {
                    requireView().llButtons.visibility = View.VISIBLE
                    requireView().rlAd.visibility = View.VISIBLE
                    listener?.showUI()
                }
            }

            R.id.tvRetry -> {
                // Retry starts the download again without checking isDownloading.
                detailViewModel.addDownload(wall)
            }
        }
    }

    private fun updateFavorite() {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement the listener interface.
        listener = context as OnFragmentInteractionListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * After a 500 ms delay it checks isResume again. It then plays wall.localFile from the app's
     * files directory using a player supplied by the Application's Delegate for wall.position, and
     * logs but skips playback if the file is missing.
     */
    private fun initVideo() {
        Log.d(TAG, "init ${wall.position}")
        requireView().rlStart.visibility = View.GONE
        requireView().rlMain.visibility = View.VISIBLE
        if (wall.localFile.isNotEmpty()) {
            Handler(Looper.myLooper()!!).postDelayed({
                Log.d(TAG, "init delay")
                if (isResume) {
                    val file = File(requireContext().filesDir.absolutePath, wall.localFile)
                    if (file.exists()) {
                        Log.d(TAG, "file exists")
                        player = (requireContext().applicationContext as Delegate).getSimpleExoPlayer(
                            wall.position
                        )
                        player!!.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
                        player!!.prepare()
                        requireView().playerView.player = player
                        requireView().playerView.setShutterBackgroundColor(Color.TRANSPARENT)
                        player!!.playWhenReady = true
                        requireView().playerView.visibility = View.VISIBLE
                        Log.d(TAG, "player play")
                    } else {
                        Log.d(TAG, "file not exists")
                    }
                }
            }, 500)
        }
    }

    /**
     * After a 500 ms delay it inflates a new GL preview built from wall.files, or if the fragment
     * has paused meanwhile, sets isNeedInit so that onResume retries.
     */
    private fun init3d() {
        requireView().rlStart.visibility = View.GONE
        requireView().rlMain.visibility = View.VISIBLE
        Handler(Looper.myLooper()!!).postDelayed({
            if (isResume) {
                requireView().rlGlwp.removeAllViews()
                layoutInflater.inflate(R.layout.item_glwp, requireView().rlGlwp, true)
                val wallpaperPreview =
                    requireView().rlGlwp.findViewById<GLWallpaperPreview>(R.id.glwp)
                wallpaperPreview.init(wall.files.toTypedArray())
                wallpaperPreview.start()
                wallpaperPreview.visibility = View.VISIBLE
            } else {
                isNeedInit = true
            }
        }, 500)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad wrapper kept by initNative; null is passed when no ad was shown.
        adManager.destroyWrapper(nativeAdWrapper)
    }
}
