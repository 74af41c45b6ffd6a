/*
 * Tests that AlarmReceiver only posts its notification at chosen hours, and that BootReceiver
 * schedules the alarm again. Instead of faking the clock, makeItHour changes the default time zone
 * so that the current local hour is the wanted one. The After hook restores the zone read when the
 * test instance was built. The notification is read back through Robolectric's NotificationManager
 * shadow, and its tap intent through the PendingIntent shadow.
 */
package com.drataro.wallpaperslive3d.alarm

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.screen.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {

    private val context = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * Makes it the given hour here, by moving to the time zone where it is that hour now.
     */
    private fun makeItHour(hour: Int) {
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // Folds hour - utcHour into -12..11: at 22 UTC, wanting 8 gives floorMod(8-22+12, 24) =
        // 22, minus 12 = 10, so GMT+10:00, where it is 8 the next morning.
        val offset = Math.floorMod(hour - utcHour + 12, 24) - 12
        // %+03d always prints a sign and two digits, so -5 becomes GMT-05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)))
    }

    @Test
    fun notifiesOnlyAtTheChosenHoursAndATapOpensTheSplash() {
        // At hour 9 nothing is posted; at hour 8 one notification is posted.
        makeItHour(9)
        AlarmReceiver().onReceive(context, Intent())
        assertEquals(0, notifications.size())

        makeItHour(8)
        AlarmReceiver().onReceive(context, Intent())
        val notification = notifications.getNotification(AlarmReceiver.NOTIFICATION_ID)
        assertEquals(AlarmReceiver.CHANNEL_ID, notification.channelId)
        assertNotNull(context.getSystemService(NotificationManager::class.java).getNotificationChannel(AlarmReceiver.CHANNEL_ID))
        assertEquals(R.layout.item_notification, notification.contentView.layoutId)
        val tap = shadowOf(notification.contentIntent).savedIntents.single()
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
    }

    @Test
    fun afterBootTheAlarmIsSetAgain() {
        BootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).nextScheduledAlarm
        // The repeat interval is one hour in milliseconds.
        assertTrue(alarm != null && alarm.interval == 60 * 60 * 1000L)
    }
}
