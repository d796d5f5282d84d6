/*
 * Runs the game's single screen: it inflates the layout, connects the native rendering view to a
 * message processor, and passes Android lifecycle callbacks to billing, asset, ads, games-service
 * and notification observers through one ActivityObservable. onCreate sets things up in a fixed
 * order. It marks a start as pending in preferences, builds the managers in createMainGame,
 * requests ad consent, and then checks whether game resources are loaded, either revealing the
 * game or showing the asset download UI. Purchase results, unlock state and quit requests reach
 * the native side as messages pushed on m_GameNativeMsgProcessor. Counters, flags and unlock state
 * live in the activity's private preferences.
 */
package com.quanevo.bfg.placeholder;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.analytics.AppAnalytics.Events.FailedStartEvent;
import com.quanevo.analytics.AppAnalytics.Events.FirstStartDeviceInfoEvent;
import com.quanevo.analytics.AppAnalytics.Events.FirstStartEvent;
import com.quanevo.analytics.AppAnalytics.Events.gdpr.GDPRWindowEvent;
import com.quanevo.bfg.placeholder.UI.MoreGamesFragment;
import com.quanevo.bfg.placeholder.UI.RateDialogFactory;
import com.quanevo.bfg.placeholder.UI.TryAnotherGames;
import com.quanevo.bfg.placeholder.billing.ActivityObservable;
import com.quanevo.bfg.placeholder.billing.BillingService;
import com.quanevo.bfg.placeholder.billing.StoreItem;
import com.quanevo.bfg.placeholder.helpers.SoundSystem;
import com.quanevo.bfg.placeholder.notifications.NotificationsScheduler;
import com.quanevo.bfg.placeholder.resources.GameAssetsManager;
import com.quanevo.bfg.placeholder.resources.GameAssetsProvider;
import com.quanevo.bfg.placeholder.resources.playAssetDelivery.PlayAssetDeliveryFragment;
import com.quanevo.bfg.placeholder.resources.playAssetDelivery.PlayAssetDeliveryUI;
import com.quanevo.bfg.placeholder.server.RequestToServer;
import com.quanevo.bfg.placeholder.services.google.GooglePlayGamesService;
import com.quanevo.bfg.placeholder.support.Zendesk.ZendeskManager;
import com.quanevo.bfg.placeholder.support.Zendesk.ui.ZendeskActivity;
import com.quanevo.bfg.placeholder.support.ZohoDesk.ZohoDeskManager;
import com.quanevo.bfg.placeholder.videoAds.VideoAdsManager;
import com.quanevo.cc5.BuildConfig;
import com.quanevo.cc5.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GameActivity extends FragmentActivity {

    private static final int REQUEST_READ_WRITE = 200;
    private static final String LOG_TAG = "GameActivity";
    /**
     * Holds the most recently created instance. It is assigned in onCreate right after
     * super.onCreate and stays null until then.
     */
    protected static GameActivity gameActivity;
    /**
     * A separate preferences file whose only use here is the first-run flag cleared in ExitGame.
     */
    protected SharedPreferences prefs = null;
    /**
     * Static so that code without an instance can read it. It stores the start count, purchase
     * count, unlock states, rate flags and the failed-start marker.
     */
    public static SharedPreferences m_SharedPreferences;
    public static boolean m_bIsMoregamesShown = false;
    public static final String m_StartCountID = "startcount";
    public static final String m_RateCount = "rate_count";
    public static final String m_PurchaseCount = "purchase_count";
    private static final String m_FirstRunID = "firstrun";
    public static final String m_IsMoreGamesCacheReady = "IsMoreGamesCacheReady";
    public static final String m_MoreGamesUpdated_at = "MoreGamesUpdated_at";
    /**
     * Written as 1 on every onCreate. The check before that write sees the value left by the
     * previous launch, and any value above zero sends FailedStartEvent.
     */
    public static final String m_StartFailed = "starfailed";
    /**
     * In-memory copy of the value stored under the package's ".unlock" key, compared against the
     * GameUnlockState constants.
     */
    public static int m_nUnlockState;
    public GameView mView;
    public Bundle m_SaveBundle;
    protected ViewGroup mLayout;
    public GameNativeMsgProcessor m_GameNativeMsgProcessor;
    protected BillingService m_BillingService;
    private RateDialogFactory m_RateDialogFactory;
    protected GameAssetsManager gameAssetsManager;
    protected VideoAdsManager m_VideoAdsManager;
    protected ActivityObservable m_Observable;
    public Permission mPermissions;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private ConsentInformation consentInformation;
    /**
     * Starts at 0, which is ConsentStatus.UNKNOWN. The consent form callback writes it on the UI
     * thread, and the delayed task in initializeMobileAdsSdk reads it about ten seconds later.
     */
    private int consentStatus = 0;
    private Object lock = new Object();
    /**
     * RequestConsent can reach initializeMobileAdsSdk twice, once from the cached consent and once
     * from the form callback. This flag lets only the first call initialize the ads SDK.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    public final String TAG = getClass().getSimpleName();
    Handler commandHandler = new CommandHandler();
    private GooglePlayGamesService googlePlayGamesService;
    private FragmentContainerView m_playAssetDeliveryFrag;
    private ImageView m_loadingScreenView;
    private FragmentContainerView m_moreGamesFrag;
    private RelativeLayout progressBarLayout;
    private FragmentManager fragmentManager;

    /**
     * Returns null if no GameActivity has been created yet in this process.
     */
    public static GameActivity getGameActivity() {
        return gameActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(LOG_TAG, "onCreate");

        // Applied before setContentView so that views inflated below already use the night theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        m_SaveBundle = savedInstanceState;
        prefs = getSharedPreferences("activity_pref", MODE_PRIVATE);
        m_SharedPreferences = getPreferences(MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        gameActivity = this;

        setContentView(R.layout.main_activity);
        progressBarLayout = findViewById(R.id.progressBar);
        showProgressBar();

        fragmentManager = getSupportFragmentManager();
        m_playAssetDeliveryFrag = findViewById(R.id.playAssetDeliveryFrag);
        m_loadingScreenView = findViewById(R.id.loadingScreen);
        m_moreGamesFrag = findViewById(R.id.moreGamesFrag);
        mView = findViewById(R.id.glSurfaceView);

        if (m_SharedPreferences.getInt(m_StartFailed, 0) > 0)
            (new FailedStartEvent(GameActivity.getGameActivity())).sendEvent();
        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putInt(m_StartFailed, 1);
        editor.apply();

        m_Observable = new ActivityObservable(this);
        m_GameNativeMsgProcessor = new GameNativeMsgProcessor();
        // Permission must exist before checkPermissionForNotifications, which asks through it.
        mPermissions = new Permission(this); // required to check and ask a user about specific permissions
        checkPermissionForNotifications(); // on devices with Android 13 and above
        // Sets short-edge cutout mode on a freshly built LayoutParams, so the window can draw
        // under a camera cutout on the short screen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // to support cutouts - camera etc
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // The processor is created above and must be wired in before createMainGame, whose
        // loadUnlockState may already push an unlock-state message.
        mView.SetGameNativeMsgProcessor(m_GameNativeMsgProcessor);
        mLayout = findViewById(R.id.mLayout);

        // Runs the advertising-ID lookup off the UI thread on its own single-thread executor.
        // onPostExecute then reports the result to the server.
        new GetGAIDTask().executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);

        AnalyticsWrapper.activityIsReady(this);
        AnalyticsWrapper.requestDeepLink(this);

        // Must run before permissionIsGranted, which calls startProcess on the gameAssetsManager
        // created inside createMainGame.
        createMainGame();

        permissionIsGranted();

        hideProgressBar();
        ZendeskManager.getInstance().init(); // Contact support
    }

    /**
     * Sets the static flag so a later onGameResourcesReady in this process skips the more-games
     * fragment, then hides it and tells the view to proceed.
     */
    public void runGameAfterMoreGamesIsShown(){
        m_bIsMoregamesShown = true;
        m_moreGamesFrag.setVisibility(View.GONE);
        mView.setMoreGamesShownFlag();
    }

    /**
     * Creates the services and registers them with m_Observable in a fixed order.
     * m_Observable.onCreate is called only after every observer has been added. It then restores
     * the unlock state, counts this launch and starts the consent flow.
     */
    void createMainGame(){

        m_RateDialogFactory = new RateDialogFactory();
        m_BillingService = new BillingService(this);
        m_Observable.addObserver(m_BillingService);

        if (BuildConfig.GOOGLE_PLAY_GAMES_SERVICES) {
            // The callback passed in reads the player ID from the games service and hands it to
            // billing as the customer ID.
            googlePlayGamesService = new GooglePlayGamesService(this, () -> {
                String playerID = googlePlayGamesService.getPlayerId();
                m_BillingService.setCustomerId(playerID);
                return null;
            });
            m_Observable.addObserver(googlePlayGamesService);
        }

        gameAssetsManager = new GameAssetsManager(this);
        // Progress percentages are forwarded through runOnUiThread so the fragment is only updated
        // on the UI thread.
        gameAssetsManager.setOnDownloadStateUpdateListener((pct)->{
            runOnUiThread(()->{
                PlayAssetDeliveryFragment.Companion.updatePercent(pct.intValue());
            });
            return null;
        });
        gameAssetsManager.setOnDownloadStartListener(()->{
            GameCoreLib.onAssetsDownloadStart();
            return null;
        });
        // On full completion the download UI is closed, the game view is revealed through
        // onGameResourcesReady, and the native side is told last.
        gameAssetsManager.setOnAllAssetsDownloadCompleteListener(() -> {
            closeAssetDownLoadUI();
            onGameResourcesReady();
            GameCoreLib.onAllAssetsDownloadComplete();
            return null;
        });
        gameAssetsManager.setOnOneAssetDownloadCompleteListener(()->{
            GameCoreLib.onOneAssetDownloadComplete();
            return null;
        });
        // Cancel and failure only close the download UI. Neither calls onGameResourcesReady, so
        // the view keeps the not-ready state set by onGameResourcesNotReady.
        gameAssetsManager.setOnDownloadCanceledListener(()->{
            closeAssetDownLoadUI();
            return null;
        });
        gameAssetsManager.setOnDownloadFailedListener(()->{
            closeAssetDownLoadUI();
            return null;
        });
        gameAssetsManager.setOnDownloadSkippedListener(()->{
            return null;
        });

        m_Observable.addObserver(gameAssetsManager);

        m_VideoAdsManager = new VideoAdsManager();
        m_Observable.addObserver(m_VideoAdsManager);
        m_Observable.addObserver(new NotificationsScheduler());

        m_Observable.onCreate();

        loadUnlockState();
        int nStartCount = m_SharedPreferences.getInt(m_StartCountID, 0);
        nStartCount++;
        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putInt(m_StartCountID, nStartCount);
        editor.apply();

        RequestConsent();

        if(nStartCount == 1) {
            (new FirstStartEvent(GameActivity.getGameActivity())).sendEvent();
            (new FirstStartDeviceInfoEvent(GameActivity.getGameActivity())).sendEvent();
        }
    }

    /**
     * Runs only on Android 13 and above, where posting notifications needs a runtime permission.
     * All three callbacks ignore the outcome, so startup continues the same way whether or not the
     * user grants it.
     */
    private void checkPermissionForNotifications() { // TODO: move to Permissions class
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mPermissions.getPermission(Manifest.permission.POST_NOTIFICATIONS, new PermissionCallback() {
                @Override
                public void onPermissionsGranted() {
                    // nothing
                }

                @Override
                public boolean onPermissionDisabled(String permission) {
                    return false;
                }

                @Override
                public boolean onPermissionPreviouslyDenied(String permission) {
                    return false;
                }
            });
        }
    }

    private void RequestConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            formError -> {
                                if (formError != null) {
                                    // Consent gathering failed.
                                    Log.w(TAG, String.format("%s: %s",
                                            formError.getErrorCode(),
                                            formError.getMessage()));

                                    GDPRWindowEvent event = new GDPRWindowEvent("window_GDPR_error", GameActivity.this);
                                    event.sendEvent();
                                }
                                // Stored so the delayed agreed-event task in
                                // initializeMobileAdsSdk can report the final status.
                                consentStatus = consentInformation.getConsentStatus();
                                Log.d(TAG, "GDPR status: " + consentStatus);
                                // Consent has been gathered.
                                if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                                    App.getApp().initDMASystem(false);
                                } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                    App.getApp().initDMASystem(true);
                                    GDPRWindowEvent gdprObtainedEvent = new GDPRWindowEvent("window_GDPR_EU", GameActivity.this);
                                    gdprObtainedEvent.sendEvent(GameActivity.this);
                                }else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                                    GDPRWindowEvent gdprRequiredEvent = new GDPRWindowEvent("window_GDPR_not_showing", GameActivity.this);
                                    gdprRequiredEvent.sendEvent();
                                }
                                // Consent has been gathered.
                                if (consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk();
                                }
                            }
                    );
                },
                formError -> {
                    // Handle the error.
                    Log.w(TAG, String.format("%s: %s",
                            formError.getErrorCode(),
                            formError.getMessage()));
                    GDPRWindowEvent gdprErrorEvent = new GDPRWindowEvent("window_GDPR_error", GameActivity.this);
                    gdprErrorEvent.sendEvent();
                });
        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    private void initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so only the first caller sees false and continues.
        // Every later caller returns here.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this);
        // The view is told analytics are ready only after the ads SDK initialization has been
        // started.
        mView.onAnalyticsReady();
        // The thread waits 10 seconds and then reads consentStatus as it stands at that moment, so
        // a status stored by the consent callback in the meantime is the one reported. UNKNOWN and
        // REQUIRED send no event.
        Runnable gdprAgreedEventRunnable = () -> {
            try {
                Thread.sleep(10000);
                runOnUiThread(() -> {
                    switch (consentStatus) {
                        case ConsentInformation.ConsentStatus.NOT_REQUIRED: {
                            GDPRWindowEvent agreedWindowEvent = new GDPRWindowEvent("agreed_GDPR", GameActivity.this);
                            agreedWindowEvent.sendEvent();
                            break;
                        }
                        case ConsentInformation.ConsentStatus.OBTAINED: {
                            GDPRWindowEvent agreedEUWindowEvent = new GDPRWindowEvent("agreed_GDPR_EU", GameActivity.this);
                            agreedEUWindowEvent.sendEvent();
                            break;
                        }
                    }
                });
            } catch (InterruptedException e) {
                Log.e(TAG, "Error sending events agreed_GDPR(EU)");
            }
        };

        // Uses a plain thread so the ten-second sleep never blocks the UI thread. The events
        // themselves are sent back on the UI thread.
        new Thread(gdprAgreedEventRunnable).start();
    }

    public void showProgressBar() {
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces whatever fragment is in fragment_container with a new PlayAssetDeliveryFragment.
     * The commit is asynchronous.
     */
    public void showPlayAssetDeliveryFragment() {
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, PlayAssetDeliveryFragment.class, null)
                .setReorderingAllowed(true)
                .commit();
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. The static instance is used as
     * the context.
     */
    public void ShowToast(final String text, final int nDuration) {
       runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GameActivity.getGameActivity(), text, nDuration).show();
            }
       });
    }

    public BillingService getBillingService() {
        return m_BillingService;
    }

    public VideoAdsManager getVideoAdsManager(){
        return m_VideoAdsManager;
    }

    /**
     * Writes only when the requested value differs from the stored one (default false), which
     * avoids a redundant apply.
     */
    public void setIsMoreGamesCacheReady(boolean isMoreGamesCacheReady) {
        if(isMoreGamesCacheReady != m_SharedPreferences.getBoolean(m_IsMoreGamesCacheReady, false))
        {
            SharedPreferences.Editor editor = m_SharedPreferences.edit();
            editor.putBoolean(m_IsMoreGamesCacheReady, isMoreGamesCacheReady);
            editor.apply();
        }
    }

    /**
     * Resolves which app handles the HOME intent and returns its package name with version
     * details. An example result is "pkg; versionName: 1.0; versionCode: 5". If the package lookup
     * fails, the exception message is appended instead of the versions.
     */
    public String getLauncherName() {

        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        final ResolveInfo res = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String launcherName = res.activityInfo.packageName;

        try {

            int versionCode = getPackageManager().getPackageInfo(res.activityInfo.packageName, 0).versionCode;
            String versionName = getPackageManager().getPackageInfo(res.activityInfo.packageName, 0).versionName;
            launcherName += "; versionName: " + versionName + "; versionCode: " + Integer.toString(versionCode);

        } catch (PackageManager.NameNotFoundException e) {

            launcherName += "; exception was thrown during getPackageInfo from Launcher: " + e.getMessage();
        }
        return launcherName;
    }

    /**
     * Resets the stored state of the three unlock SKUs (".unlock", ".deluxe", ".dop") to NONE in
     * one apply. It then asks billing to consume each one and clears the in-memory state.
     */
    public void deUnlockGame() {

        String nUnlockStateID1 = getPackageName() + ".unlock";
        String nUnlockStateID2 = getPackageName() + ".deluxe";
        String nUnlockStateID3 = getPackageName() + ".dop";
        String [] unlockGameVersions = {nUnlockStateID1, nUnlockStateID2, nUnlockStateID3};

        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        for(int i = 0; i < unlockGameVersions.length; i++)
        {
            editor.putInt(unlockGameVersions[i], GameUnlockState.NONE);
        }
        editor.apply();

        for (String unlockGameVersion: unlockGameVersions ) {
            m_BillingService.consume(unlockGameVersion);
        }

        m_nUnlockState = GameUnlockState.NONE;
    }

    public void unlockGame(String iapId){
        m_BillingService.purchase(iapId, "");
    }

    /**
     * Reports each purchased ID back to native code. A null array produces a single FAILED result
     * with an empty ID. For each ID, a response code of 0 first increments the purchase count.
     * Then the unlock SKU upgrades the game to collector's edition, while other SKUs only get a
     * purchase-result message.
     */
    public void nativeCheckPurchase(int responseCode, String [] iapIdArray) {

        if (iapIdArray == null ){
            getGameActivity().m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_PURCHASE_RESULT, String.valueOf(GameNativeMsgProcessor.IAPPurchaseState.FAILED), "");
            return;
        }

        String nUnlockStateID1 = getPackageName() + ".unlock";

        for (int i = 0; i < iapIdArray.length; i++) {

            if(responseCode == 0) { // billing response OK
                int nPurchaseCount = m_SharedPreferences.getInt(m_PurchaseCount, 0);
                nPurchaseCount++;
                SharedPreferences.Editor editor = m_SharedPreferences.edit();
                editor.putInt(m_PurchaseCount, nPurchaseCount);
                editor.apply();
            }

            // the unlock in-app switches the game to the collector's edition,
            // other in-apps are only passed on to the native code
            String iapId = iapIdArray[i];
            // Converts the billing response code into the state value the native side expects.
            int purchaseState = GameNativeMsgProcessor.IAPPurchaseState.FromInAppBillingResponseCodeToIAPPurchaseState(responseCode);
            try {

                if(iapId.equals(nUnlockStateID1)) {

                    // Skipping with continue means a repeated unlock sends no message at all and
                    // is not acknowledged again.
                    if ((m_nUnlockState >= GameUnlockState.COLLECTORS_EDITION)) continue; // check if we already have necessary in-app

                    // The unlock-state message is pushed before the purchase result so the native
                    // side sees the new edition first. State is then persisted and the purchase
                    // acknowledged.
                    m_nUnlockState = GameUnlockState.COLLECTORS_EDITION;
                    m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_UNLOCK_STATE, String.valueOf(m_nUnlockState));
                    m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_PURCHASE_RESULT, String.valueOf(purchaseState), iapId);

                    SharedPreferences.Editor editor = m_SharedPreferences.edit();
                    editor.putInt(nUnlockStateID1, m_nUnlockState);
                    editor.apply();

                    m_BillingService.acknowledge(iapId);
                } else{
                    m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_PURCHASE_RESULT, String.valueOf(purchaseState), iapId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_PURCHASE_RESULT, String.valueOf(GameNativeMsgProcessor.IAPPurchaseState.FAILED), "");
            }
        }
    }

    /**
     * Restores m_nUnlockState from preferences (default NONE). The native side is only told when
     * the stored value is above NONE.
     */
    public void loadUnlockState(){

        String nUnlockStateID1 = getPackageName() + ".unlock";

        int nUnlockState1 = m_SharedPreferences.getInt(nUnlockStateID1, GameUnlockState.NONE);

        if(nUnlockState1 > GameUnlockState.NONE)
        {
            m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_UNLOCK_STATE, String.valueOf(nUnlockState1));
        }

        m_nUnlockState = nUnlockState1;
    }

    /**
     * Uses commit, so the new state is on disk before the method returns. Nothing is written when
     * the stored value already matches.
     */
    public void saveUnlockState(int nUnlockState) {

        String nUnlockStateID1 = getPackageName() + ".unlock";
        int nState = m_SharedPreferences.getInt(nUnlockStateID1, GameUnlockState.NONE);
        if(nState != nUnlockState) {

            SharedPreferences.Editor editor = m_SharedPreferences.edit();
            editor.putInt(nUnlockStateID1, nUnlockState);
            editor.commit();
        }

        m_nUnlockState = nUnlockState;
    }

    /**
     * The app counts as rated whenever "never_rate_dialog" holds a value above 0. rateDialog uses
     * the same test to skip the dialog.
     */
    public boolean isAppRated(){
        int nRateDialog = m_SharedPreferences.getInt("never_rate_dialog", 0);
        return nRateDialog > 0;
    }

    public void rateDialog(){
        int nRateDialog = m_SharedPreferences.getInt("never_rate_dialog", 0);
        if(nRateDialog > 0)
            return;
        m_RateDialogFactory.StartRateDialogActivity();
    }

    public void showPlayAssetDeliveryUI() {
        safedkStartActivity(this, new Intent(this, PlayAssetDeliveryUI.class));
    }

    /**
     * Tries the in-app rating URL first and falls back to the web URL if no activity can handle
     * it. A failure in the fallback is not caught here.
     */
    public void rateApp(){
        try {
            safedkStartActivity(this, openIntentForUrl(getResources().getString(R.string.rate_game_inapp_url_google)));
        } catch (android.content.ActivityNotFoundException anfe) {
            safedkStartActivity(this, openIntentForUrl(getResources().getString(R.string.rate_game_url_google)));
        }
    }

    /**
     * The format with "%s" leaves the URL unchanged. NO_HISTORY keeps the opened page out of the
     * back stack, and MULTIPLE_TASK with NEW_DOCUMENT opens it in a separate task.
     */
    private Intent openIntentForUrl(String url){
        //generate Intent
        Intent goIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s", url)));
        goIntent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return goIntent;
    }

    public void showPage(String urlstring){
       safedkStartActivity(this, openIntentForUrl(urlstring));
    }

    /**
     * IDs 1 to 3 open a fixed page and return that page's URL. ID 4 opens the other-games screen
     * and returns an empty string, and any other ID does nothing and also returns an empty string.
     */
    public String acceptAdsOffer(int nID){

        String rValue = "";

        switch(nID){

            case 1: {

                showPage("https://app.adjust.com/TRACKER_TOKEN?campaign=test&creative=trailer");
                rValue =  "https://app.adjust.com/TRACKER_TOKEN?campaign=test&creative=trailer";
                break;
            }
            case 2: {

                showPage("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
                rValue =  "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
                break;
            }

            case 3:{
                showPage("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
                rValue = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
                break;
            }

            case 4:{
                showAnotherGames();
                break;
            }
            default:break;
        }

        return rValue;
    }


    /**
     * If no activity can open the store URL, the exception is swallowed and nothing is shown.
     */
    public void showMoreGames(String nGiftID)
    {
        try {
            safedkStartActivity(this, openIntentForUrl(getResources().getString(R.string.more_games_url_google)));
        } catch (android.content.ActivityNotFoundException anfe) {

        }
    }

    /**
     * Posted to the UI thread so callers on other threads can use it.
     */
    void showAnotherGames()
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                safedkStartActivity(GameActivity.this, new Intent(GameActivity.this, TryAnotherGames.class));
            }
        });
    }

    /**
     * Opens the support activity on the UI thread.
     */
    public void showZendesk()
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                safedkStartActivity(GameActivity.this, new Intent(GameActivity.this, ZendeskActivity.class));
            }
        });
    }

    public void showZohodesk() {

        ZohoDeskManager.getInstance().registerOrLogin(GameActivity.getGameActivity());

    }

    /**
     * Scans every public field of Build.VERSION_CODES by reflection and keeps the name whose value
     * equals SDK_INT. For example, on SDK 33 it returns "[Android. Version: TIRAMISU]". If several
     * fields match, the last one wins, and if none match the name stays "UNKNOWN".
     */
    public String getVersionOS(){

        Field[] fields = Build.VERSION_CODES.class.getFields();
        String osName = "UNKNOWN";

        for (Field field : fields) {

            try {
                if(field.getInt(Build.VERSION_CODES.class) == Build.VERSION.SDK_INT)
                {
                    osName = field.getName();
                }

            } catch (IllegalAccessException e) {

                e.printStackTrace();
            }
        }
        return String.format("[Android. Version: %s]", osName);
    }

    /**
     * A missing handler for the store URL is silently ignored.
     */
    public void showDominiAppPage(String appName){

        try {
            safedkStartActivity(this, openIntentForUrl(getResources().getString(R.string.more_games_app_url_google)));
        } catch (android.content.ActivityNotFoundException anfe) {
        }
    }

    /**
     * The message/rfc822 type limits the chooser to mail apps. The recipient is prefilled, and
     * subject and body are empty.
     */
    public void sendMail(String email){

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        safedkStartActivity(this, Intent.createChooser(emailIntent, "Send mail..."));
    }


    /**
     * Looks up the device advertising ID on a background thread, using the store selected by
     * StorePlatform. It then sends the ID to the server from onPostExecute on the UI thread.
     */
    public class GetGAIDTask extends AsyncTask<String, Integer, String> {

        /**
         * Returns "ERROR" when limit-ad-tracking is on. It returns "false" when the lookup threw
         * and left adInfo null, and otherwise returns the ID.
         */
        protected String getForGoogle() {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameActivity.this.getBaseContext());
                if (adInfo != null && adInfo.isLimitAdTrackingEnabled()) {
                    return "ERROR";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            return adInfo != null ? adInfo.getId() : "false";
        }

        // To retrieve the advertising ID on devices running Fire OS
        protected String getForAmazon() {
            ContentResolver resolver = GameActivity.this.getContentResolver();
            // The default of 2, used when the setting is absent, is not 0. So only an explicit 0
            // returns the ID, and every other case returns null.
            String adInfo = Settings.Secure.getInt(resolver, "limit_ad_tracking", 2) == 0 ? Settings.Secure.getString(resolver, "advertising_id") : null;
            return adInfo;
        }

        @Override
        protected String doInBackground(String... params) {
            return StorePlatform.INSTANCE.getGooglePlay() ? getForGoogle() : getForAmazon();
        }

        /**
         * A null result or "ERROR" stops here. Otherwise the ID and a platform name ("google" or
         * "amazon") go into the request URL, which RequestToServer sends on its own executor.
         */
        @Override
        protected void onPostExecute(String result) {
            if(result == null) // can be null for Amazon
                return;

            if(result != null && result == "ERROR")
                return;

            String outputURL = "https://games.example/dev/index.php?idfa_counter=" + result + "&idfa_platform=" + (StorePlatform.INSTANCE.getGooglePlay() ? "google" : "amazon");

            new RequestToServer().executeOnExecutor(Executors.newSingleThreadExecutor(), outputURL);
        }
    }

    /**
     * Does nothing if createMainGame has not yet created the manager.
     */
    public void checkAssets() {
        if(gameAssetsManager != null)
            gameAssetsManager.checkAssets(true);
    }

    /**
     * Forwards focus changes to the view after the framework has handled them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        super.onWindowFocusChanged(hasWindowFocus);
        mView.onFocusChanged(hasWindowFocus);
    }

    public ViewGroup getLayout() {
        return mLayout;
    }

    /**
     * Each lifecycle override calls super first and then forwards the same event to every
     * registered observer.
     */
    @Override
    protected void onStart() {

        super.onStart();
        m_Observable.onStart();
    }

    /**
     * The view is paused before the observers, and analytics is paused last.
     */
    @Override
    protected void onPause() {

        super.onPause();
        mView.onPause();
        m_Observable.onPause();

        AnalyticsWrapper.onPause(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        mView.onResume();
        m_Observable.onResume();

        AnalyticsWrapper.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        m_Observable.onNewIntent(intent);
    }

    @Override
    protected void onStop() {

        super.onStop();
        m_Observable.onStop();
    }

    /**
     * Analytics is shut down after the observers have handled destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_Observable.onDestroy();

        AnalyticsWrapper.shutdown(this);
    }

    /**
     * super is not called, so the activity is not finished here. The native side receives a
     * quit-dialog message instead, and the observers are then notified.
     */
    @Override
    public void onBackPressed() {

        openQuitDialog();
        m_Observable.onBackPressed();
    }

    /**
     * The menu key is consumed and never reaches the game. Other keys go to the game's input
     * processor and then still to super, so the framework's default handling also runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {

            mView.m_GameInputProcessor.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            mView.m_GameInputProcessor.onKeyUp(keyCode, event);
        }

        return super.onKeyUp(keyCode, event);
    }
    /**
     * Results from activities started for a result, such as app settings, are passed on to the
     * observers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_Observable.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The values are ordered, so the >= check in nativeCheckPurchase treats higher editions as
     * already including collector's edition.
     */
    class GameUnlockState{
        public static final int NONE = 0;
        public static final int PLAY_WITH_ADS = 1;
        public static final int COLLECTORS_EDITION = 2;
        public static final int DELUXE_EDITION = 3;
    }

    /**
     * The quit dialog itself is shown by the native side when it handles this message.
     */
    private void openQuitDialog() {
        m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_QUIT_DIALOG);
    }

    /**
     * Opens this app's system settings page with request code 1. Its result comes back through
     * onActivityResult to the observers.
     */
    private void openApplicationSettings() {
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.parse("package:" + getPackageName()));

        safedkStartActivityForResult(this, intent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts the asset process, readies the view and initializes the native library, in that
     * order, before loading the virtual file system. A successful load reveals the game, and a
     * failed one shows the asset download UI.
     */
    public void permissionIsGranted() {

        gameAssetsManager.startProcess();
        mView.onViewPermissionReady();

        GameCoreLib.initAndroid();

        if(GameCoreLib.loadVfs()) {
            onGameResourcesReady();
        } else {
            onGameResourcesNotReady();
        }
    }

    /**
     * commit writes synchronously, so the first-run flag is saved before killProcess ends the
     * process. killProcess skips onStop and onDestroy, so observers get no shutdown callbacks.
     */
    public void ExitGame() {

        if (prefs.getBoolean(m_FirstRunID, true)) {
            prefs.edit().putBoolean(m_FirstRunID, false).commit();
        }

        try {

            android.os.Process.killProcess(android.os.Process.myPid());

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be reached from both permissionIsGranted and the download-complete listener. The
     * more-games fragment is shown only while the static flag is false, and once it is set the
     * view is told directly.
     */
    public void onGameResourcesReady() {

        mView.setVisibility(View.VISIBLE);
        if(!m_bIsMoregamesShown) {
            MoreGamesFragment f = new MoreGamesFragment();
            getSupportFragmentManager().beginTransaction().replace(m_moreGamesFrag.getId(), f).commit();
            m_moreGamesFrag.setVisibility(View.VISIBLE);
        } else {
            mView.setMoreGamesShownFlag();
        }

        mView.setGameResourcesReady(true);
    }

    /**
     * Marks resources as missing before showing the download UI, so the view does not start the
     * game meanwhile.
     */
    public void onGameResourcesNotReady() {

        mView.setGameResourcesReady(false);
        showAssetDownLoadUI();
    }

    /**
     * Returns an empty string when no asset manager exists.
     */
    public String getExternalResourcesPathMainObb()
    {
        return gameAssetsManager != null ? gameAssetsManager.getExternalResourcesPathMainObb() : "";
    }

    /**
     * Logs a Base64 SHA digest of each signing certificate of the named package. A missing package
     * or algorithm is only printed.
     */
    private void printKeyHash() {
        try{
            PackageInfo packageInfo;
            packageInfo = getPackageManager().getPackageInfo("com.quanevo.mt6", PackageManager.GET_SIGNATURES);
            for(Signature signature: packageInfo.signatures){
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                Log.d(TAG, "KeyHash: " + Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
            }
        }catch(PackageManager.NameNotFoundException e1){
            e1.printStackTrace();
        }catch(NoSuchAlgorithmException e2){
            e2.printStackTrace();
        }
    }

    /**
     * Sound is muted and locked for every provider type. Only the Play Asset Delivery provider
     * also turns on the manager's UI and makes the fragment visible.
     */
    public void showAssetDownLoadUI() {

        Log.i("PlayAssetDeliveryService", "In java");
        Log.i("PlayAssetDeliveryService", "In showAssetDownLoadUI");

        runOnUiThread(()->{

            SoundSystem.mute();
            SoundSystem.lock();

            switch (GameAssetsProvider.getType()) {
                case GOOGLE_PLAY_ASSET_DELIVERY: {
                    gameAssetsManager.onUIEnable();
                    m_playAssetDeliveryFrag.setVisibility(View.VISIBLE);
                    PlayAssetDeliveryFragment.Companion.setVisible(true);
                }
            }
        });
    }

    /**
     * Reverses showAssetDownLoadUI, unlocking sound before unmuting it, and hides the fragment
     * only for the Play Asset Delivery provider.
     */
    public void closeAssetDownLoadUI() {
        runOnUiThread(()->{

            SoundSystem.unlock();
            SoundSystem.unmute();

            switch (GameAssetsProvider.getType()) {
                case GOOGLE_PLAY_ASSET_DELIVERY: {
                    m_playAssetDeliveryFrag.setVisibility(View.GONE);
                    PlayAssetDeliveryFragment.Companion.setVisible(false);
                }
            }
        });
    }

    /**
     * Updates the fragment's message on the UI thread, so it can be called from any thread.
     */
    public void playAssetDeliveryUIChangeMessage(String message){
        runOnUiThread(()->{
            PlayAssetDeliveryFragment.Companion.setMessage(message);
        });
    }

    public String getGameName(){
        return "Hidden - Snowbound";
    }

    public boolean isGoogleStore() {
        return true;
    }

    /**
     * Both loading-screen methods switch visibility on the UI thread.
     */
    public void showLoadingScreen() {
        runOnUiThread(()->{
            m_loadingScreenView.setVisibility(View.VISIBLE);
        });
    }

    public void removeLoadingScreen() {
        runOnUiThread(()->{
            m_loadingScreenView.setVisibility(View.GONE);
        });
    }

    /**
     * Parses the item description from JSON, which must contain ProductName, ProductDesc, Price
     * and CurrencySymbol. The currency symbol becomes the StoreItem's localized price. Bad JSON or
     * a missing key returns silently, and no purchase-result message is sent in that case.
     */
    public void purchaseInGameStoreItem(String productId, String productDetails) {
        String productName;
        String productDesc;
        String price;
        String localizedPrice;
        try{
            JSONObject products_details = new JSONObject(productDetails);
            productName = products_details.getString("ProductName");
            productDesc = products_details.getString("ProductDesc");
            price = products_details.getString("Price");
            localizedPrice = products_details.getString("CurrencySymbol");
        }catch (Exception e){
            // TODO: add error-handling
            return;
        }

        StoreItem product = new StoreItem(productId, productName, productDesc, price, localizedPrice);
        // The billing callback receives a transaction ID, which is passed on to the native side as
        // a PURCHASED result.
        m_BillingService.purchaseInGameStoreItem(product, productDetails, (res) -> {
            onPurchaseInGameStoreItemComplete(res);
            return null;
        });
    }

    /**
     * The transaction ID becomes the message's item field, where nativeCheckPurchase puts the IAP
     * ID.
     */
    public void onPurchaseInGameStoreItemComplete(String transactionId) {
        m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_PURCHASE_RESULT, String.valueOf(GameNativeMsgProcessor.IAPPurchaseState.PURCHASED), transactionId);
    }

    /**
     * handleMessage has an empty body, so messages delivered to this handler cause no action.
     */
    protected static class CommandHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {

        }

    }

    /**
     * Logs the call through Logger, ignores a null intent, and otherwise starts the activity for a
     * result on the given instance.
     */
    public static void safedkStartActivityForResult(GameActivity gameActivity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/quanevo/bfg/placeholder/GameActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null)
            return;
        gameActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as above without a request code. A null intent is ignored rather than passed to
     * startActivity.
     */
    public static void safedkStartActivity(GameActivity gameActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/quanevo/bfg/placeholder/GameActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        gameActivity.startActivity(intent);
    }

}
