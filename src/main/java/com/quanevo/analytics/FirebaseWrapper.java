package com.quanevo.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Logs events to Firebase Analytics, with the params copied into a Bundle.
 */
public class FirebaseWrapper {

    private final FirebaseAnalytics m_FirebaseAnalytics;

    public FirebaseWrapper(Context context) {
        m_FirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Firebase takes only strings and numbers: whole numbers go as long, fractions as double,
     * booleans as 1/0, and anything else as its string form.
     */
    public void sendEvent(Activity activity, String eventName, Map<String, Object> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            String key = param.getKey();
            Object value = param.getValue();
            if (value instanceof Integer || value instanceof Long) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Float || value instanceof Double) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putLong(key, (Boolean) value ? 1 : 0);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        m_FirebaseAnalytics.logEvent(eventName, bundle);
    }
}
