// Stand-in for the Google Mobile Ads SDK entry point (com.google.android.gms.ads.MobileAds);
// play-services-ads is not served here. It only logs that it was initialised.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context) {
        Log.d("MobileAds", "initialize");
    }
}
