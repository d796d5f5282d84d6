package com.quanevo.analytics.AppAnalytics.Events.gdpr;

import android.app.Activity;

import com.quanevo.analytics.AppAnalytics.SessionEvent;

/**
 * An event about the GDPR consent window, named by the caller (for example "window_GDPR_EU").
 * It has no params.
 */
public class GDPRWindowEvent extends SessionEvent {

    public GDPRWindowEvent(String eventName, Activity activity) {
        super(activity, eventName);
    }

    /**
     * Sends the same event on behalf of the given activity.
     */
    public void sendEvent(Activity activity) {
        new GDPRWindowEvent(m_srEventName, activity).sendEvent();
    }
}
