package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;

import com.quanevo.analytics.AppAnalytics.SessionEvent;

/**
 * "first_start": the game is launched for the first time.
 */
public class FirstStartEvent extends SessionEvent {

    public FirstStartEvent(Activity activity) {
        super(activity, "first_start");
    }
}
