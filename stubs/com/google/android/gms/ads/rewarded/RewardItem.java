// Stand-in for the Google Mobile Ads reward (com.google.android.gms.ads.rewarded.RewardItem); the
// callers read none of its members.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
