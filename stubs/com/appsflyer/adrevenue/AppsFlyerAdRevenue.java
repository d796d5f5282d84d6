// Stand-in for AppsFlyer's ROI360 ad revenue connector (com.appsflyer.adrevenue), which is not
// served here. It observes nothing: initialize is written to android.util.Log with tag "AppsFlyer".
// Like the real connector, it has no stop.
package com.appsflyer.adrevenue;

import android.app.Application;
import android.util.Log;

public class AppsFlyerAdRevenue {

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        Log.d("AppsFlyer", "ad revenue connector start");
    }

    public static class Builder {
        public Builder(Application application) {
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue();
        }
    }
}
