package com.quanevo.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends analytics events to AppsFlyer and Firebase. Events sent before init are kept and sent
 * when init runs. App calls init from the GL thread and events come from any thread, so the
 * methods that touch the shared state are synchronized.
 */
public class AnalyticsWrapper {

    private static class PendingEvent {
        final Activity activity;
        final String name;
        final Map<String, Object> params;

        PendingEvent(Activity activity, String name, Map<String, Object> params) {
            this.activity = activity;
            this.name = name;
            this.params = params;
        }
    }

    private static final List<PendingEvent> s_PendingEvents = new ArrayList<>();
    private static FirebaseWrapper s_FirebaseWrapper;
    private static volatile boolean s_bInited = false;
    private static Activity s_CurrentActivity;

    /**
     * Starts AppsFlyer with the config's key, creates the Firebase wrapper, then sends the events
     * kept so far. The preferences are not used.
     */
    public static synchronized void init(Context context, SharedPreferences preferences,
                                         AnalyticsConfig config, Activity activity) {
        AppsFlyerLib.getInstance().init(config.getAPPSFLYER_KEY(), null, context);
        AppsFlyerLib.getInstance().start(context);
        s_FirebaseWrapper = new FirebaseWrapper(context);
        s_bInited = true;

        for (PendingEvent event : s_PendingEvents) {
            sendEvent(event.activity, event.name, event.params);
        }
        s_PendingEvents.clear();
    }

    public static boolean isInited() {
        return s_bInited;
    }

    public static synchronized FirebaseWrapper getFirebaseWrapper() {
        return s_FirebaseWrapper;
    }

    public static synchronized void sendEvent(Activity activity, String eventName, Map<String, Object> params) {
        if (!s_bInited) {
            s_PendingEvents.add(new PendingEvent(activity, eventName, params));
            return;
        }
        AppsFlyerLib.getInstance().logEvent(activity, eventName, params);
        s_FirebaseWrapper.sendEvent(activity, eventName, params);
    }

    /**
     * Hands the activity's launch intent to AppsFlyer, which resolves its deep link.
     */
    public static void requestDeepLink(Activity activity) {
        AppsFlyerLib.getInstance().performOnDeepLinking(activity.getIntent(), activity);
    }

    public static synchronized void activityIsReady(Activity activity) {
        s_CurrentActivity = activity;
    }

    public static synchronized void onResume(Activity activity) {
        s_CurrentActivity = activity;
    }

    /**
     * Drops the activity only if it is still the current one, so a new activity that was
     * already registered stays.
     */
    public static synchronized void onPause(Activity activity) {
        if (s_CurrentActivity == activity) s_CurrentActivity = null;
    }

    public static synchronized void shutdown(Activity activity) {
        if (s_CurrentActivity == activity) s_CurrentActivity = null;
    }
}
