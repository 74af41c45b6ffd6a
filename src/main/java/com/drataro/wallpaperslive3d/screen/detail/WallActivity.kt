/*
 * Full-screen host for a WallFragment that shows the wallpapers of one category, starting at a
 * given position. makeIntent packs the category and position, and onCreate unpacks them and places
 * the fragment under WallFragment.TAG. getAdManager hands out that fragment's ad manager, or a new
 * one if the fragment is absent. Results from the RC_LIVE or RC_3D requests open CongrActivity.
 */
package com.drataro.wallpaperslive3d.screen.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.drataro.wallpaperslive3d.Delegate
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.KEY_CAT
import com.drataro.wallpaperslive3d.KEY_POSITION
import com.drataro.wallpaperslive3d.RC_3D
import com.drataro.wallpaperslive3d.RC_LIVE
import com.drataro.wallpaperslive3d.ad.AdManager
import com.drataro.wallpaperslive3d.data.model.Cat
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.screen.congr.CongrActivity

import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

class WallActivity : AppCompatActivity(R.layout.activity_wall), DetailFragment.OnFragmentInteractionListener,
    KodeinAware {

    override val kodein by kodein()
    /**
     * This is resolved from the Kodein container on first access and is only needed when no
     * WallFragment is found.
     */
    private val keyStorage: KeyStorage by instance()

    private lateinit var cat: Cat
    private var position = 0

    companion object {
        fun makeIntent(activity: Activity, cat: Cat, position: Int): Intent {
            val intent = Intent(activity, WallActivity::class.java)
            // The keys KEY_CAT and KEY_POSITION must match the ones onCreate reads.
            intent.putExtra(KEY_CAT, cat)
            intent.putExtra(KEY_POSITION, position)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // The cast throws if the extra is missing or is not a Cat, while the position falls back
        // to 0.
        cat = intent.getSerializableExtra(KEY_CAT) as Cat
        position = intent.getIntExtra(KEY_POSITION, 0)
        // replace runs on every onCreate, including after recreation, so a restored WallFragment
        // is swapped for a new one at the intent's position.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, WallFragment.newInstance(cat, position, false), WallFragment.TAG)
            .commit()
    }

    override fun getAdManager(): AdManager {
        // The fragment is looked up by tag, and when it is found its mAdManager must not be null,
        // or the !! throws.
        if (supportFragmentManager.findFragmentByTag(WallFragment.TAG) != null) {
            return (supportFragmentManager.findFragmentByTag(WallFragment.TAG) as WallFragment?)!!.mAdManager!!
        }
        // This is the fallback when the fragment is absent, and it builds a new AdManager on every
        // call without caching it.
        return AdManager(keyStorage, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This flag is cleared for every request code and result code, before the check below.
        Delegate.IS_NEED_SHOW_INTER = false
        // Only the request code is checked, so CongrActivity opens whatever result code the
        // launched screen returned.
        if (requestCode == RC_LIVE || requestCode == RC_3D) {
            startActivity(Intent(this, CongrActivity::class.java))
        }
    }

    /**
     * This is required by DetailFragment.OnFragmentInteractionListener, and like hideUI it does
     * nothing here.
     */
    override fun showUI() {

    }

    override fun hideUI() {

    }
}
