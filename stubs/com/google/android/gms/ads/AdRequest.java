// Stand-in for the Google Mobile Ads ad request (com.google.android.gms.ads.AdRequest); it carries
// no targeting.
package com.google.android.gms.ads;

public class AdRequest {

    /** The ad service had no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
