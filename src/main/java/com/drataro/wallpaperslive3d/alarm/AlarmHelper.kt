/*
 * Schedules an hourly wake-up broadcast to AlarmReceiver, first firing at the next hour boundary.
 * It also enables BootReceiver through the package manager. The PendingIntent and AlarmManager
 * stay in the object's fields after scheduling.
 */
package com.drataro.wallpaperslive3d.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import java.util.Calendar

object AlarmHelper {

    private var ALARM_TYPE_ELAPSED = 101
    private var alarmIntentElapsed: PendingIntent? = null
    private var alarmManagerElapsed: AlarmManager? = null

    fun launchRepeatingElapsedNotification(context: Context) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        // Start of the next full hour
        calendar.timeInMillis = ((System.currentTimeMillis() / AlarmManager.INTERVAL_HOUR).toInt() + 1) * AlarmManager.INTERVAL_HOUR
        val intent = Intent(context, AlarmReceiver::class.java)
        // The fixed request code and FLAG_UPDATE_CURRENT reuse one PendingIntent, so a repeat call
        // replaces the earlier alarm instead of adding another.
        alarmIntentElapsed = PendingIntent.getBroadcast(context, ALARM_TYPE_ELAPSED, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        alarmManagerElapsed = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManagerElapsed!!.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_HOUR, alarmIntentElapsed)
    }

    /**
     * DONT_KILL_APP keeps the app's process alive while the component state changes.
     */
    fun enableBootReceiver(context: Context) {
        val receiver = ComponentName(context, BootReceiver::class.java)
        val pm: PackageManager = context.packageManager
        pm.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }
}
