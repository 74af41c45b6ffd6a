/*
 * Lists the wallpapers of one category. The Cat from the launch intent sets up a FeedViewModel,
 * and three LiveData streams then drive the screen: the loaded list goes into the adapter, the
 * loading status goes to the adapter, and the initial-load state switches between the list,
 * progress bar and error views through Utils.updateCode. onCreate must read cat before the view
 * model, UI and observers use it, and must build the adapter before initUI attaches it. Tapping a
 * wall opens WallActivity at that wall's position.
 */
package com.drataro.wallpaperslive3d.screen.walls

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.Utils
import com.drataro.wallpaperslive3d.KEY_CAT
import com.drataro.wallpaperslive3d.data.feed.FeedViewModel
import com.drataro.wallpaperslive3d.data.feed.FeedViewModelFactory
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.model.Wall
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.screen.adapters.WallArrayAdapter
import com.drataro.wallpaperslive3d.screen.detail.WallActivity
import com.drataro.wallpaperslive3d.screen.interfaces.OnCatClickListener
import com.drataro.wallpaperslive3d.screen.parent.ParentActivity

import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

class WallsActivity : ParentActivity(R.layout.activity_walls), OnCatClickListener, KodeinAware {

    /**
     * The factory and storage are resolved from Kodein lazily, on first access.
     */
    override val kodein by kodein()
    private val feedFactory: FeedViewModelFactory by instance()
    private val keyStorage: KeyStorage by instance()

    private lateinit var feedViewModel: FeedViewModel
    private lateinit var wallArrayAdapter: WallArrayAdapter

    private lateinit var cat: Cat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the extra is missing, so this screen must be launched through
        // makeIntent.
        cat = intent.getSerializableExtra(KEY_CAT) as Cat
        // The provider returns the same view model across configuration changes, so init runs
        // again on an existing instance after recreation.
        feedViewModel = ViewModelProviders.of(this, feedFactory).get(FeedViewModel::class.java)
        feedViewModel.init(cat.typeCat, cat.url)
        wallArrayAdapter = WallArrayAdapter(keyStorage, this)
        wallArrayAdapter.cat = cat
        initUI()
        initObservers()
    }

    private fun initUI() {
        findViewById<TextView>(R.id.tvRetry).setOnClickListener {
            // Retry reloads with the same category type and url that onCreate passed to init.
            feedViewModel.reload(cat.typeCat, cat.url)
        }
        findViewById<TextView>(R.id.tvTitle).apply {
            text = cat.name
        }
        findViewById<RecyclerView>(R.id.rvWallArray).apply {
            layoutManager = LinearLayoutManager(this@WallsActivity)
        }
        // The layout manager is set first, then the adapter.
        findViewById<RecyclerView>(R.id.rvWallArray).apply {
            adapter = wallArrayAdapter
        }
    }

    fun close(view: View){
        onBackPressed()
    }

    private fun initObservers() {
        // Observers are tied to this activity's lifecycle, so updates stop after it is destroyed.
        feedViewModel.getListLiveData().observe(this, Observer {
            wallArrayAdapter.submitList(it)
        })
        feedViewModel.getListLoadingStateLiveData().observe(this, Observer {
            wallArrayAdapter.setNetworkStatus(it)
        })
        feedViewModel.getInitialStateLiveData().observe(this, Observer {
            Utils.updateCode(
                it,
                findViewById(R.id.rvWallArray),
                findViewById(R.id.progressBar),
                findViewById(R.id.llError)
            )
        })
    }

    override fun onWallClick(cat: Cat, wall: Wall) {
        // The wall's own position field is passed, not its index in the adapter.
        startActivity(WallActivity.makeIntent(this, cat, wall.position))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter's destroyNative runs on every destroy, including configuration changes.
        wallArrayAdapter.destroyNative()
    }

    companion object {
        /**
         * Cat must be Serializable for putExtra here, to match the getSerializableExtra read in
         * onCreate.
         */
        fun makeIntent(activity: Activity, cat: Cat): Intent {
            val intent = Intent(activity, WallsActivity::class.java)
            intent.putExtra(KEY_CAT, cat)
            return intent
        }
    }
}
