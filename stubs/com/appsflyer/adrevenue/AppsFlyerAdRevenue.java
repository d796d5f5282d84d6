// Stand-in for AppsFlyer's ROI360 ad revenue connector (com.appsflyer.adrevenue), which is not
// served here. It observes nothing: start and stop are written to android.util.Log with tag
// "AppsFlyer".
package com.appsflyer.adrevenue;

import android.content.Context;
import android.util.Log;

public class AppsFlyerAdRevenue {

    public static void start(Context context) {
        Log.d("AppsFlyer", "ad revenue connector start");
    }

    public static void stop() {
        Log.d("AppsFlyer", "ad revenue connector stop");
    }
}
