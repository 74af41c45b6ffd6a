/*
 * Hosts the bottom navigation shell, where each tab maps to a fragment that is found by tag or
 * created, then swapped into the container. The selected tab id survives recreation through saved
 * state. Back opens PreLastActivity for a result; confirming it starts LastActivity and finishes
 * this screen, and results for RC_LIVE or RC_3D open CongrActivity. onResume may open the rating
 * screen, and onDestroy releases the players and ads held by the Delegate application.
 */
package com.drataro.wallpaperslive3d.screen.navigation

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.drataro.wallpaperslive3d.Delegate
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.RC_3D
import com.drataro.wallpaperslive3d.RC_LIVE
import com.drataro.wallpaperslive3d.ad.AdManager
import com.drataro.wallpaperslive3d.alarm.AlarmHelper
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.screen.cat.CatFragment
import com.drataro.wallpaperslive3d.screen.congr.CongrActivity
import com.drataro.wallpaperslive3d.screen.detail.DetailFragment
import com.drataro.wallpaperslive3d.screen.detail.SharedViewModel
import com.drataro.wallpaperslive3d.screen.estimate.EstimateActivity
import com.drataro.wallpaperslive3d.screen.last.LastActivity
import com.drataro.wallpaperslive3d.screen.last.PreLastActivity
import com.drataro.wallpaperslive3d.screen.main.MainFragment
import com.drataro.wallpaperslive3d.screen.parent.ParentActivity
import com.drataro.wallpaperslive3d.screen.settings.SettingsActivity

import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

class NavigationActivity : ParentActivity(R.layout.activity_navigation), KodeinAware, DetailFragment.OnFragmentInteractionListener {

    companion object{
        /**
         * Request code for the leave prompt, matched in onActivityResult.
         */
        const val RC_LEAVE = 101
        val TAG = "NavigationActivity"
    }

    override val kodein by kodein()
    private val keyStorage by instance<KeyStorage>()

    private var sharedViewModel: SharedViewModel? = null

    /**
     * Id of the bottom navigation item currently shown; as a string it also serves as that tab's
     * fragment tag.
     */
    private var selectedItemId: Int = R.id.item_home

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this activity, so any fragment that asks the provider with this activity gets
        // the same instance.
        sharedViewModel = ViewModelProviders.of(this).get(SharedViewModel::class.java)
        // After recreation the tab that was selected is shown again.
        selectedItemId = savedInstanceState?.getInt("selectedItemId", selectedItemId) ?: selectedItemId
        initUI()

        // Shows the fragment for the restored or default tab before the user touches the bar.
        updateFragment()

        Delegate.IS_NEED_SHOW_INTER = false
        AlarmHelper.launchRepeatingElapsedNotification(applicationContext)
        AlarmHelper.enableBootReceiver(applicationContext)
    }

    private fun initUI(){
        // The listener also fires when selectedItemId is set in code, as openFragment and close
        // do. Returning true marks the item as selected.
        findViewById<BottomNavigationView>(R.id.bnv).setOnNavigationItemSelectedListener {
            selectedItemId = it.itemId
            updateFragment()
            return@setOnNavigationItemSelectedListener true
        }
    }

    override fun onResume() {
        super.onResume()
        if(keyStorage.isNeedRate) {
            // The rating screen opens at most once. The flag is cleared before starting it, and
            // only when countInstallWall is above zero.
            if (keyStorage.countInstallWall > 0) {
                keyStorage.isNeedRate = false
                val intent = Intent(this, EstimateActivity::class.java)
                startActivity(intent)
            }
        }
    }


    private fun updateFragment(){
        // Fragments are keyed by the tab id string, so a tab's earlier fragment is reused while
        // the manager still holds it.
        val tag = selectedItemId.toString()
        var fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            Log.d(TAG, "$tag not found, creating a new one.")
            // An unknown id falls back to the home fragment but is still tagged with its own id.
            fragment = when (selectedItemId) {
                R.id.item_home -> MainFragment()
                R.id.item_live -> CatFragment.newInstance("live")
                R.id.item_3d -> CatFragment.newInstance("3D")
                else -> MainFragment()
            }
        } else {
            Log.d(TAG, "$tag found.")
        }

        findViewById<BottomNavigationView>(R.id.bnv).setBackgroundColor(Color.BLACK)

        // Because replaced fragments are kept on the back stack, the manager keeps them and
        // findFragmentByTag can find them on later switches.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate to restore the tab.
        outState.putInt("selectedItemId", selectedItemId)
    }

    fun openSettings(view: View) {
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    override fun onBackPressed() {
        // Back never pops fragments here; it always opens the leave prompt and waits for its
        // result.
        startActivityForResult(Intent(this, PreLastActivity::class.java), RC_LEAVE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Delegate.IS_NEED_SHOW_INTER = false
        // Only an explicit go-out (RESULT_OK) ends this screen; staying or backing out of the
        // prompt leaves it as it is.
        if (requestCode == RC_LEAVE && resultCode == RESULT_OK) {
            startActivity(Intent(this, LastActivity::class.java))
            finish()
        } else if (requestCode == RC_LIVE || requestCode == RC_3D) {
            startActivity(Intent(this, CongrActivity::class.java))
        }
    }

    /**
     * Setting the selected item goes through the bar's listener, which swaps the fragment; types
     * other than "live" and "3D" are ignored.
     */
    fun openFragment(type: String){
        when(type) {
            "live" -> findViewById<BottomNavigationView>(R.id.bnv).selectedItemId = R.id.item_live
            "3D" -> findViewById<BottomNavigationView>(R.id.bnv).selectedItemId = R.id.item_3d
        }
    }

    override fun showUI() {
        findViewById<BottomNavigationView>(R.id.bnv).visibility = View.VISIBLE
    }

    override fun hideUI() {
        findViewById<BottomNavigationView>(R.id.bnv).visibility = View.GONE
    }

    /**
     * A new AdManager is built on each call.
     */
    override fun getAdManager(): AdManager {
        return AdManager(keyStorage, this)
    }

    /**
     * Returns to the home tab through the same listener path.
     */
    fun close(view: View){
        findViewById<BottomNavigationView>(R.id.bnv).selectedItemId = R.id.item_home
    }

    /**
     * Runs on every destroy: it releases the application's players, ad helper and ads, and drops
     * the AdManager reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        (applicationContext as Delegate).clearPlayers()
        (applicationContext as Delegate).adHelper.destroy()
        (applicationContext as Delegate).adManager?.destroyAllAds()
        (applicationContext as Delegate).adManager = null
    }
}
