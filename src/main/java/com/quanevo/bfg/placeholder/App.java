/*
 * Application subclass that keeps a static reference to itself and does process-wide setup.
 * onCreate runs the SafeDK hook, publishes the instance, starts Play Games on Google Play builds
 * with the build flag on, forces light mode and creates the notification channel. DMA, ROI360 and
 * analytics setup run later through separate public methods; GameViewRender calls
 * initAnalyticsSystem and initROI360System from its frame loop. onDestroy stops both ROI builders,
 * so it relies on initROI360System having created them.
 */
package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.quanevo.analytics.AnalyticsConfig;
import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.analytics.dma.AppsFlyerDmaImpl;
import com.quanevo.analytics.dma.DmaBuilder;
import com.quanevo.analytics.roi.AppsFlyerRoiImpl;
import com.quanevo.analytics.roi.RoiBuilder;
import com.quanevo.analytics.roi.ads.AppsFlyerAdsAppLovinImpl;
import com.quanevo.bfg.placeholder.support.ZohoDesk.ZohoDeskManager;
import com.quanevo.cc5.BuildConfig;
import com.quanevo.cc5.R;
import com.google.android.gms.games.PlayGamesSdk;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class App extends MultiDexApplication
        implements DefaultLifecycleObserver {

    /**
     * Null until onCreate runs, so getApp returns null before then.
     */
    protected static App app;

    public static App getApp() {
        return app;
    }

    private DmaBuilder mDmaBuilder;
    private RoiBuilder mRoiBuilder;
    private RoiBuilder mRoiBuilderAds;

    public RoiBuilder getRoiBuilderAds() {
        return mRoiBuilderAds;
    }

    public RoiBuilder getRoiBuilder() {
        return mRoiBuilder;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/quanevo/bfg/placeholder/App;->onCreate()V");
        // The SafeDK hook runs first, before the static instance is set or the superclass is
        // created.
        DexBridge.appClassOnCreateBefore(this);

        // Set before super.onCreate so getApp already works for anything triggered during
        // initialization.
        app = this;

        super.onCreate();

        Log.d("App", "onCreate");

        if (StorePlatform.INSTANCE.getGooglePlay()) {
            if (BuildConfig.GOOGLE_PLAY_GAMES_SERVICES) PlayGamesSdk.initialize(this);
        }

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.areNotificationsEnabled();
        createNotificationChannel();
    }

    /**
     * Only on Google Play builds; otherwise mDmaBuilder stays null. The third start argument is
     * always true here, while debug comes from the caller.
     */
    public void initDMASystem(boolean debug) {
        // init DMA library if available
        if (StorePlatform.INSTANCE.getGooglePlay()) {
            mDmaBuilder = new DmaBuilder.Builder()
                    .addDependency(new AppsFlyerDmaImpl())
                    .build();
            mDmaBuilder.start(this, debug, true);
        }
    }

    /**
     * Creates two independent builders, one for AppsFlyer ROI and one for AppLovin ad revenue
     * through AppsFlyer. On other stores both stay null and their getters return null.
     */
    public void initROI360System() {
        // init ROI360 libraries if available
        if (StorePlatform.INSTANCE.getGooglePlay()) {
            mRoiBuilder = new RoiBuilder.Builder()
                    .addDependency(new AppsFlyerRoiImpl())
                    .build();
            mRoiBuilder.start(this, false);

            mRoiBuilderAds = new RoiBuilder.Builder()
                    .addDependency(new AppsFlyerAdsAppLovinImpl())
                    .build();
            mRoiBuilderAds.start(this, false);
        }
    }

    public void initAnalyticsSystem(Activity callerActivity) {
        AnalyticsConfig config = new AnalyticsConfig();

        // init analytics library
        boolean isDebug = false;

        config.setDEBUG(isDebug);
        config.setSTORE_PLATFORM("GOOGLE_PLAY");

        config.setAPPSFLYER_KEY("YOUR_APPSFLYER_DEV_KEY");

        // Reads GameActivity.m_SharedPreferences statically, so that field must be set before this
        // runs.
        AnalyticsWrapper.init(this, GameActivity.m_SharedPreferences, config, callerActivity);

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        ZohoDeskManager.getInstance();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Both builders are dereferenced without a null check, so this requires a Google Play
        // build on which initROI360System has already run.
        mRoiBuilder.stop();
        mRoiBuilderAds.stop();

        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    /**
     * Notifications posted to this channel must use the id "main_channel". Below API 26 the method
     * does nothing.
     */
    private void createNotificationChannel() {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_channel_name);
            NotificationChannelCompat channel = new NotificationChannelCompat.Builder(
                    "main_channel",
                    NotificationManagerCompat.IMPORTANCE_DEFAULT
            )
                    .setName(name)
                    .setDescription(getString(R.string.notification_channel_description))
                    .build();

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
