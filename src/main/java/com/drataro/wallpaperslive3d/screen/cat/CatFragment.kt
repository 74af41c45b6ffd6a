/*
 * Shows a RecyclerView feed for one wallpaper type, loaded through FeedViewModel. onCreate reads
 * the required type, initialises the view model with it and builds the CatAdapter, whose clicks
 * open WallsActivity for a category or WallActivity for a single wall. onViewCreated sets the
 * title and wires the list and retry button, and onActivityCreated then starts observing. From
 * that point LiveData pushes the load state, page lists and network status into the views and the
 * adapter. The adapter lives as long as the fragment, not its view, and is released in onDestroy.
 */
package com.drataro.wallpaperslive3d.screen.cat

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.Utils
import com.drataro.wallpaperslive3d.KEY_TYPE
import com.drataro.wallpaperslive3d.data.feed.FeedViewModel
import com.drataro.wallpaperslive3d.data.feed.FeedViewModelFactory
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.screen.adapters.CatAdapter
import com.drataro.wallpaperslive3d.screen.detail.WallActivity
import com.drataro.wallpaperslive3d.screen.interfaces.OnCatClickListener
import com.drataro.wallpaperslive3d.screen.walls.WallsActivity
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.kodein
import org.kodein.di.generic.instance

class CatFragment : Fragment(R.layout.fragment_cat), KodeinAware {
    override val kodein: Kodein by kodein()
    private val keyStorage: KeyStorage by instance()
    private val factory: FeedViewModelFactory by instance()
    private lateinit var viewModel: FeedViewModel
    private lateinit var adapter: CatAdapter
    /**
     * This default holds only until onCreate overwrites it from the arguments.
     */
    private var type = "static"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // KEY_TYPE is required. Without newInstance there are no arguments, and requireArguments()
        // throws here.
        type = requireArguments().getString(KEY_TYPE)!!
        // Scoped to this fragment, so the same view model and its loaded data survive a
        // configuration change; the injected factory constructs it.
        viewModel = ViewModelProviders.of(this, factory).get(FeedViewModel::class.java)
        // This must run before initObservers reads the view model's LiveData.
        viewModel.init(type)
        adapter = CatAdapter(keyStorage, object : OnCatClickListener {
            override fun onCatClick(cat: Cat) {
                startActivity(WallsActivity.makeIntent(requireActivity(), cat))
            }

            override fun onWallClick(cat: Cat, wall: Wall) {
                // The wall's own position field is passed, not its index in the adapter.
                startActivity(WallActivity.makeIntent(requireActivity(), cat, wall.position))
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.hideShowStatusBar(requireActivity(), true)
        initUI()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initObservers()
    }

    private fun initUI() {
        // Any type other than "3D" or "live", including the default "static", gets the c4k title.
        when (type) {
            "3D" -> requireView().findViewById<TextView>(R.id.tvTitle).setText(R.string.c3d)
            "live" -> requireView().findViewById<TextView>(R.id.tvTitle).setText(R.string.live)
            else -> requireView().findViewById<TextView>(R.id.tvTitle).setText(R.string.c4k)
        }
        requireView().findViewById<RecyclerView>(R.id.rvWalls).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvWalls).adapter = adapter
        // Retry reloads the same type that this fragment was created with.
        requireView().findViewById<TextView>(R.id.tvRetry).setOnClickListener { viewModel.reload(type) }
    }

    private fun initObservers() {
        // Observers are bound to viewLifecycleOwner, so they stop with the view and are registered
        // again for a new view. Each state code is passed to Utils.updateCode along with the list,
        // the progress bar and the error layout.
        viewModel.getInitialStateLiveData().observe(viewLifecycleOwner, Observer { state: Int ->
            Utils.updateCode(
                state,
                requireView().findViewById<RecyclerView>(R.id.rvWalls),
                requireView().findViewById<ProgressBar>(R.id.progressBar),
                requireView().findViewById<LinearLayout>(R.id.llError)
            )
        })
        viewModel.getListLiveData()
            .observe(viewLifecycleOwner, Observer { list -> adapter.submitList(list) })
        viewModel.getListLoadingStateLiveData().observe(viewLifecycleOwner, Observer { status -> adapter.setNetworkStatus(status) })
    }

    override fun onDestroy() {
        // The adapter is created in onCreate, so it is released here rather than in onDestroyView.
        adapter.destroyNative()
        super.onDestroy()
    }

    companion object {
        /**
         * This sets the KEY_TYPE argument that onCreate requires, for example "3D" or "live".
         */
        fun newInstance(type: String): Fragment {
            val fragment = CatFragment()
            val bundle = Bundle()
            bundle.putString(KEY_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
