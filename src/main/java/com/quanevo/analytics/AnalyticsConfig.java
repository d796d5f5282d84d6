package com.quanevo.analytics;

/**
 * Settings App gives AnalyticsWrapper.init: the debug flag, the store and the AppsFlyer dev key.
 */
public class AnalyticsConfig {

    private boolean DEBUG;
    private String STORE_PLATFORM;
    private String APPSFLYER_KEY;

    public void setDEBUG(boolean debug) {
        DEBUG = debug;
    }

    public void setSTORE_PLATFORM(String storePlatform) {
        STORE_PLATFORM = storePlatform;
    }

    public void setAPPSFLYER_KEY(String appsflyerKey) {
        APPSFLYER_KEY = appsflyerKey;
    }

    public String getAPPSFLYER_KEY() {
        return APPSFLYER_KEY;
    }
}
