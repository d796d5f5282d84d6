package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;

import com.quanevo.analytics.AppAnalytics.SessionEvent;

/**
 * "failed_start": the previous launch did not finish starting.
 */
public class FailedStartEvent extends SessionEvent {

    public FailedStartEvent(Activity activity) {
        super(activity, "failed_start");
    }
}
