/*
 * Shows one low-importance download notification with a 0 to 100 progress bar and replaces it as
 * progress changes. create must run first: it stores the title, registers the channel on Android O
 * and later, and posts the first notification. update and done then rebuild from the same builder
 * and post under the same id 1, so each replaces the last. Fields set earlier, such as the content
 * text, carry over unless overwritten.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.quanevo.cc5.R

class DownloadNotification(private val context: Context) {
    private val channelID = "download_channel"
    private var progressCurrent = 0
    private val progressMax = 100
    private var title: String = ""
    /**
     * Set this before create. The builder receives it as the small icon on every post, and the
     * default 0 names no resource.
     */
    var icon = 0

    private val builder = NotificationCompat.Builder(context, channelID)
    private val manager = NotificationManagerCompat.from(context)


    fun create(title: String, contentText: String) {
        this.title = title
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance: Int = NotificationManager.IMPORTANCE_LOW
            val name: CharSequence = context.getString(R.string.notification_channel_name)
            val channel = NotificationChannel(channelID, name, importance)
            channel.description = context.getString(R.string.notification_channel_description)
            val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        val notification = builder.setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(contentText)
            .setProgress(progressMax, progressCurrent, false)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        // The fixed id 1 ties create, update and done to a single notification.
        manager.notify(1, notification)
    }

    /**
     * value is read against progressMax, so 40 shows the bar 40% full; the content text stays as
     * create set it.
     */
    fun update(value: Int) {
        val notification = builder.setSmallIcon(icon)
            .setContentTitle(title)
            .setProgress(progressMax, value, false)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        manager.notify(1, notification)
    }

    fun done(textContent: String) {
        val notification = builder.setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(textContent)
            .setProgress(0, 0, false)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentIntent(null)
            .clearActions()
            .build()
        manager.notify(1, notification)
        // The finished notice stays for three seconds and is then cancelled on the main thread;
        // anything posted under id 1 in that window is removed as well.
        Handler(Looper.getMainLooper()).postDelayed({
            manager.cancel(1)
        }, 3000)
    }


}
