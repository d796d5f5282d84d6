package com.quanevo.analytics.roi.ads;

import android.content.Context;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.quanevo.analytics.roi.RoiDependency;

/**
 * Runs AppsFlyer's ad revenue connector for AppLovin ads. The debug flag is not used.
 */
public class AppsFlyerAdsAppLovinImpl implements RoiDependency {

    @Override
    public void start(Context context, boolean debug) {
        AppsFlyerAdRevenue.start(context);
    }

    @Override
    public void stop() {
        AppsFlyerAdRevenue.stop();
    }
}
