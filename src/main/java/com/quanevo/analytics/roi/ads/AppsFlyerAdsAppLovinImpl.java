package com.quanevo.analytics.roi.ads;

import android.app.Application;
import android.content.Context;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.quanevo.analytics.roi.RoiDependency;

/**
 * Runs AppsFlyer's ad revenue connector for AppLovin ads. The debug flag is not used, and the
 * connector has no stop.
 */
public class AppsFlyerAdsAppLovinImpl implements RoiDependency {

    @Override
    public void start(Context context, boolean debug) {
        AppsFlyerAdRevenue.initialize(
                new AppsFlyerAdRevenue.Builder((Application) context.getApplicationContext()).build());
    }

    @Override
    public void stop() {
    }
}
