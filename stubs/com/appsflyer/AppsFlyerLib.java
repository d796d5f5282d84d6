// Stand-in for AppsFlyer's SDK (com.appsflyer:af-android-sdk), which cannot start on the JVM.
// Nothing is sent over the network: each call is written to android.util.Log with tag "AppsFlyer".
package com.appsflyer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib s_Instance = new AppsFlyerLib();

    private String m_DevKey;

    public static AppsFlyerLib getInstance() {
        return s_Instance;
    }

    /**
     * The real SDK takes an AppsFlyerConversionListener; the callers pass null.
     */
    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        m_DevKey = devKey;
        return this;
    }

    public void start(Context context) {
        Log.d(TAG, "start " + m_DevKey);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "event " + eventName + " " + eventValues);
    }

    public void setConsentData(AppsFlyerConsent consent) {
        Log.d(TAG, "consent " + consent);
    }

    /**
     * Logs the intent's deep link, if it has one.
     */
    public void performOnDeepLinking(Intent intent, Context context) {
        Uri data = intent.getData();
        if (data != null) {
            Log.d(TAG, "deeplink " + data);
        }
    }
}
