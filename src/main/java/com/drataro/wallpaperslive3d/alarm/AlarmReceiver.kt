/*
 * Posts a notification only when a broadcast arrives during one of five set local hours. With
 * AlarmHelper's hourly alarm, that gives at most five posts a day. Tapping the custom layout or
 * the notification opens SplashActivity in a fresh task. A fixed notification id means a new post
 * replaces one still showing.
 */
package com.drataro.wallpaperslive3d.alarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.drataro.wallpaperslive3d.R
import com.drataro.wallpaperslive3d.screen.splash.SplashActivity
import java.util.Calendar

class AlarmReceiver : BroadcastReceiver() {

    companion object {
        const val CHANNEL_ID = "WallpaperChannel"
        const val NOTIFICATION_ID = 3
        fun showNotification(context: Context) {
            val notificationIntent = Intent(context, SplashActivity::class.java).apply {
                // CLEAR_TASK together with NEW_TASK drops the existing task, so the app restarts
                // at the splash screen.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            val pendingIntent = PendingIntent.getActivities(context, 0, arrayOf(notificationIntent),
                PendingIntent.FLAG_UPDATE_CURRENT)

            val notificationLayout = RemoteViews(context.packageName, R.layout.item_notification)
            // The layout's root and the notification's content intent use the same PendingIntent,
            // so either tap leads to the same place.
            notificationLayout.setOnClickPendingIntent(R.id.llRoot, pendingIntent)

            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_wallpaper)
                .setContent(notificationLayout)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelName = context.getString(R.string.notification_channel_name)
                val channelDescription = context.getString(R.string.notification_channel_description)
                val channel = NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT).apply {
                    description = channelDescription
                }
                notificationManager?.createNotificationChannel(channel)
            }
            notificationManager!!.notify(NOTIFICATION_ID, builder.build())
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("AlarmReceiver", "onReceive")
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        // HOUR_OF_DAY runs from 0 to 23 in the device time zone. For example, an alarm at 14:00
        // gives 14 and posts, while one at 15:00 gives 15 and posts nothing.
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // Notify only at these hours of the day
        if (setOf(8, 11, 14, 17, 20).contains(hour)) {
            showNotification(context)
        }
    }
}
