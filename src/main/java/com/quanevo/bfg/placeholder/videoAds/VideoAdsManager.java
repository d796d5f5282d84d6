package com.quanevo.bfg.placeholder.videoAds;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameNativeMsgProcessor;
import com.quanevo.bfg.placeholder.billing.ActivityObserver;

/**
 * Loads and shows Google Mobile Ads for the engine: one interstitial kept loaded, and a rewarded
 * ad loaded when asked for. Results go to the engine as MSG_AD_RESULT with the engine's id and
 * "1" (rewarded) or "0" (not shown, or no reward). Called from any thread; the ad calls and the
 * loaded interstitial are only touched on the UI thread.
 */
public class VideoAdsManager extends ActivityObserver {

    private static final String TAG = "VideoAdsManager";
    // Google's public test ad units.
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

    private InterstitialAd m_InterstitialAd;

    public void loadInterstitialAds() {
        GameActivity activity = GameActivity.getGameActivity();
        activity.runOnUiThread(() -> InterstitialAd.load(activity, INTERSTITIAL_AD_UNIT_ID,
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        m_InterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, "interstitial not loaded: " + loadAdError.getCode() + " " + loadAdError.getMessage());
                    }
                }));
    }

    /**
     * Shows the loaded interstitial once. Without one, the engine is told it was not shown and a
     * new one is loaded.
     */
    public void showInterstitialAds(String id) {
        GameActivity activity = GameActivity.getGameActivity();
        activity.runOnUiThread(() -> {
            if (m_InterstitialAd != null) {
                m_InterstitialAd.show(activity);
                m_InterstitialAd = null;
            } else {
                activity.m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_AD_RESULT, id, "0");
                loadInterstitialAds();
            }
        });
    }

    /**
     * The same, with an empty id in the result.
     */
    public void showInterstitialAds() {
        showInterstitialAds("");
    }

    /**
     * Loads a rewarded ad and shows it. The engine gets "1" when the user earns the reward, and
     * "0" when the ad does not load or is closed without a reward.
     */
    public void showVideoAds(String id) {
        GameActivity activity = GameActivity.getGameActivity();
        GameNativeMsgProcessor processor = activity.m_GameNativeMsgProcessor;
        activity.runOnUiThread(() -> RewardedAd.load(activity, REWARDED_AD_UNIT_ID,
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        boolean[] rewarded = {false};
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (!rewarded[0]) {
                                    processor.pushMessage(GameNativeMsgProcessor.MSG_AD_RESULT, id, "0");
                                }
                            }
                        });
                        rewardedAd.show(activity, rewardItem -> {
                            rewarded[0] = true;
                            processor.pushMessage(GameNativeMsgProcessor.MSG_AD_RESULT, id, "1");
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, "rewarded ad not loaded: " + loadAdError.getCode() + " " + loadAdError.getMessage());
                        processor.pushMessage(GameNativeMsgProcessor.MSG_AD_RESULT, id, "0");
                    }
                }));
    }
}
