package com.quanevo.bfg.placeholder.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.billing.ActivityObserver;

/**
 * Schedules one reminder notification when the game goes to the background, and cancels it when
 * the game comes back. The alarm is inexact, so no exact-alarm permission is needed.
 */
public class NotificationsScheduler extends ActivityObserver {
    public static final long REMINDER_DELAY_MS = 24 * 60 * 60 * 1000L;

    @Override
    public void onStart() {
        alarmManager().cancel(reminderIntent());
    }

    @Override
    public void onStop() {
        alarmManager().set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + REMINDER_DELAY_MS, reminderIntent());
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) App.getApp().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The same intent each time, so cancel finds the alarm that set made.
     */
    private static PendingIntent reminderIntent() {
        Context context = App.getApp();
        return PendingIntent.getBroadcast(context, 0, new Intent(context, ReminderReceiver.class),
                PendingIntent.FLAG_IMMUTABLE);
    }
}
