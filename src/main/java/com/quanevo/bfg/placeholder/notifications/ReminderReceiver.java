/*
 * Each time its broadcast arrives it posts the same reminder on the main_channel channel; tapping
 * it launches GameActivity and clears it.
 */
package com.quanevo.bfg.placeholder.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.cc5.R;

/**
 * Posts the reminder notification when the alarm set by NotificationsScheduler fires. Tapping it
 * opens the game.
 */
public class ReminderReceiver extends BroadcastReceiver {
    /**
     * A fixed id, so a new reminder replaces one that is still showing instead of adding a second.
     */
    public static final int NOTIFICATION_ID = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent carries no extras, and FLAG_IMMUTABLE keeps the system from filling any in.
        PendingIntent openGame = PendingIntent.getActivity(context, 0,
                new Intent(context, GameActivity.class), PendingIntent.FLAG_IMMUTABLE);

        // The channel id must name a channel that exists, or Android 8 and later drop the
        // notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "main_channel")
                .setSmallIcon(R.mipmap.dg_launcher)
                .setContentTitle(context.getString(R.string.reminder_notification_title))
                .setContentText(context.getString(R.string.reminder_notification_text))
                .setContentIntent(openGame)
                .setAutoCancel(true);

        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
