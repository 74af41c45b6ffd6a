/*
 * Tests NavigationActivity's side effects and exit flow: the rate prompt after an installed wall,
 * and the back-button confirmation answered through PreLastActivity's result. It also checks that
 * the chosen bottom tab survives recreation, and that setup schedules an hourly alarm and enables
 * BootReceiver. Each test starts the stub server before building the activity.
 */
package com.drataro.wallpaperslive3d.screen.navigation

import android.app.Activity
import android.app.AlarmManager
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Looper
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.screen.cat.CatFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.drataro.wallpaperslive3d.alarm.AlarmReceiver
import com.drataro.wallpaperslive3d.alarm.BootReceiver
import com.drataro.wallpaperslive3d.data.storage.KeyStorage
import com.drataro.wallpaperslive3d.screen.estimate.EstimateActivity
import com.drataro.wallpaperslive3d.screen.last.LastActivity
import com.drataro.wallpaperslive3d.screen.last.PreLastActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubhost.AppStart

@RunWith(RobolectricTestRunner::class)
class NavigationActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun afterTheFirstInstallTheRatePromptOpensOnce() {
        AppStart.startServer()
        // countInstallWall set to 1 before setup is the state under which the activity starts
        // EstimateActivity while it is being set up.
        KeyStorage(context).countInstallWall = 1
        val controller = Robolectric.buildActivity(NavigationActivity::class.java).setup()
        assertEquals(EstimateActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)

        // A second pause and resume runs onResume again. No new start and isNeedRate false show
        // the prompt opens once and its flag is cleared.
        controller.pause().resume()
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        assertFalse(KeyStorage(context).isNeedRate)
    }

    @Test
    fun backAsksToLeaveAndGoingOutShowsTheLastScreen() {
        AppStart.startServer()
        val activity = Robolectric.buildActivity(NavigationActivity::class.java).setup().get()
        // Back does not finish the activity. It starts PreLastActivity for a result, read here as
        // the pending started-for-result entry.
        activity.onBackPressed()
        val ask = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PreLastActivity::class.java.name, ask.intent.component!!.className)

        // receiveResult delivers the answer as if PreLastActivity had returned. CANCELED leaves
        // the activity running; OK starts LastActivity and finishes it.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null)
        assertFalse(activity.isFinishing)
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null)
        assertEquals(LastActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theSelectedTabIsShownAgainAfterRotation() {
        AppStart.startServer()
        val controller = Robolectric.buildActivity(NavigationActivity::class.java).setup()
        controller.get().findViewById<BottomNavigationView>(R.id.bnv).selectedItemId = R.id.item_live
        // recreate() destroys and rebuilds the activity with its saved state. Idling lets posted
        // fragment work finish before the tab and the container's CatFragment are checked.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.item_live, controller.get().findViewById<BottomNavigationView>(R.id.bnv).selectedItemId)
        assertTrue(controller.get().supportFragmentManager.findFragmentById(R.id.container) is CatFragment)
    }

    @Test
    fun setsTheHourlyNotificationAlarmAndEnablesTheBootReceiver() {
        AppStart.startServer()
        Robolectric.buildActivity(NavigationActivity::class.java).setup()
        // The !! fails the test if setup scheduled no alarm at all.
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(60 * 60 * 1000L, alarm.interval)
        // The interval is 60 × 60 × 1000 = 3,600,000 ms. A trigger time that leaves remainder 0
        // when divided by it lands exactly on a whole hour.
        assertEquals(0L, alarm.triggerAtTime % (60 * 60 * 1000L))
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        // BootReceiver must be explicitly in the enabled state, not left at the manifest default.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            context.packageManager.getComponentEnabledSetting(ComponentName(context, BootReceiver::class.java)))
    }
}
