/*
 * Robolectric tests that launch GameActivity and read the lines logged under the AppsFlyer and
 * MobileAds tags, plus the engine log. They check when analytics comes up, which consent state it
 * reports, which launch events go out and how JSON events and ad results are passed on. Before
 * each test, reflection resets AnalyticsWrapper's static state, which would otherwise carry over
 * from the previous test in the same process.
 */
package com.quanevo.analytics;

import android.content.Intent;
import android.net.Uri;

import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.UserMessagingPlatform;
import com.quanevo.analytics.AppAnalytics.EventInterpreter;
import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameTest;
import com.quanevo.bfg.placeholder.JProxy;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Events are seen where they reach AppsFlyer (its stand-in logs under "AppsFlyer"). */
public class AnalyticsTest extends GameTest {
    @Before
    public void analyticsNotUpYet() throws Exception {
        // As in a new process: AnalyticsWrapper not inited, no events kept.
        Field inited = AnalyticsWrapper.class.getDeclaredField("s_bInited");
        // setAccessible lets the test write a private field; the receiver is null because the
        // field is static.
        inited.setAccessible(true);
        inited.set(null, false);
        // The kept-events list is cleared in place, so the wrapper keeps the list it already
        // refers to.
        Field pending = AnalyticsWrapper.class.getDeclaredField("s_PendingEvents");
        pending.setAccessible(true);
        ((List<?>) pending.get(null)).clear();
    }

    /**
     * Returns the first matching line, or null if there is none, which lets a test assert that an
     * event was never sent.
     */
    private static String appsFlyer(String prefix) {
        for (String line : logOf("AppsFlyer")) if (line.startsWith(prefix)) return line;
        return null;
    }

    /**
     * Counts exact matches only, so a line that has params after the name is not counted.
     */
    private static long count(String line) {
        return logOf("AppsFlyer").stream().filter(line::equals).count();
    }

    @Test
    public void firstLaunchSendsStartEventsOnceAnalyticsIsUpAndSecondLaunchDoesNot() {
        GameActivity first = launch();
        // Launching alone sends no start event; it shows up only after frames have run.
        assertNull(appsFlyer("event first_start"));

        frames(first, 2);
        List<String> af = logOf("AppsFlyer");
        // NOT_REQUIRED: a user outside the GDPR, told before AppsFlyer starts.
        assertTrue(af.indexOf("consent non-gdpr") >= 0);
        assertTrue(af.indexOf("consent non-gdpr") < af.indexOf("start YOUR_APPSFLYER_DEV_KEY"));
        // The first event comes only after start.
        assertTrue(af.indexOf("start YOUR_APPSFLYER_DEV_KEY") < af.indexOf("event first_start {}"));
        String info = appsFlyer("event first_start_device_info {");
        assertTrue(info, info.contains("os_version=[Android. Version: ") && info.contains("launcher=com.example.launcher")
                && info.contains("manufacturer=robolectric") && info.contains("model=robolectric"));

        // The second launch brings the start count to 2; both counts stay at 1, so first_start and
        // its device info go out on the first launch only.
        frames(launch(), 2);
        assertEquals(2, GameActivity.m_SharedPreferences.getInt(GameActivity.m_StartCountID, 0));
        assertEquals(1, count("event first_start {}"));
        assertEquals(1, logOf("AppsFlyer").stream().filter(l -> l.startsWith("event first_start_device_info")).count());
        assertNull(appsFlyer("event failed_start"));
    }

    @Test
    public void launchAfterOneThatNeverReachedInitHgeSendsFailedStart() {
        // This launch gets no frames; the next launch, which does, then reports one failed_start.
        launch();
        frames(launch(), 2);
        assertEquals(1, count("event failed_start {}"));
    }

    @Test
    public void roi360StartsWithAnalyticsAndStopsWithTheApp() {
        GameActivity activity = launch();
        frames(activity, 1);
        assertEquals(1, count("purchase connector start inApps=true sandbox=false"));
        assertEquals(1, count("ad revenue connector start"));

        // App.onDestroy with this activity stops the purchase connector; one stop line shows it
        // ran once.
        App.getApp().onDestroy(activity);
        assertEquals(1, count("purchase connector stop"));
    }

    @Test
    public void launchHandsItsDeepLinkToAppsFlyer() {
        // setup takes the activity through create, start and resume with a VIEW intent; the link
        // is logged without any frame.
        Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("cc5://open/promo"))).setup();
        assertEquals(1, count("deeplink cc5://open/promo"));
    }

    @Test
    public void consentRequiredThenObtainedSendsBothGdprEvents() {
        UserMessagingPlatform.setServerConsentStatus(ConsentStatus.REQUIRED);
        frames(launch(), 1);
        // No consent: no ads, so analytics does not come up and the event is kept.
        assertTrue(logOf("MobileAds").isEmpty());
        assertNull(appsFlyer("consent"));
        assertNull(appsFlyer("event window_GDPR_not_showing"));

        // On the second launch consent is OBTAINED: ads initialize once, consent is reported with
        // both flags true, and the event kept from the first launch goes out once, next to
        // window_GDPR_EU.
        UserMessagingPlatform.setServerConsentStatus(ConsentStatus.OBTAINED);
        frames(launch(), 1);
        assertEquals(List.of("initialize"), logOf("MobileAds"));
        assertEquals(1, count("consent gdpr dataUsage=true adsPersonalization=true"));
        assertEquals(1, count("event window_GDPR_not_showing {}"));
        assertEquals(1, count("event window_GDPR_EU {}"));
    }

    @Test
    public void jsonEventsSendTheirParamsAndFirebaseOnlySkipsAppsFlyer() {
        GameActivity activity = launch();
        frames(activity, 1);

        EventInterpreter.sendAnalyticsJson(activity, "two", "{\"level\":3,\"mode\":\"hard\"}");
        EventInterpreter.sendAnalyticsJson(activity, "none", "{}");
        // Malformed JSON sends nothing, which is what the null check on event bad confirms.
        EventInterpreter.sendAnalyticsJson(activity, "bad", "{level");
        EventInterpreter.sendAnalyticsJsonOnlyFB(activity, "all_routes", "{}", false);
        // With true as the last argument the event never reaches the AppsFlyer log; with false it
        // is logged like a plain JSON event.
        EventInterpreter.sendAnalyticsJsonOnlyFB(activity, "fb_only", "{\"a\":1}", true);

        String two = appsFlyer("event two {");
        // Splitting on = gives 3 parts only when the line holds exactly two key=value pairs, so no
        // extra params slipped in.
        assertTrue(two, two.contains("level=3") && two.contains("mode=hard") && two.split("=").length == 3);
        assertEquals(1, count("event none {}"));
        assertNull(appsFlyer("event bad"));
        assertEquals(1, count("event all_routes {}"));
        assertNull(appsFlyer("event fb_only"));
    }

    @Test
    public void adsWithNoFillTellTheEngineNotShownAndReloadTheInterstitial() {
        GameActivity activity = launchIntoGame();
        JProxy.loadInterstitialAds();
        JProxy.showInterstitialAds("5");
        JProxy.showInterstitialAds();
        JProxy.showVideoAds("7");
        idle();
        frames(activity, 1);

        // No ad fills, so ids 5, empty and 7 each come back as 0 under message 7000; the empty id
        // leaves two spaces.
        assertTrue(engine().containsAll(List.of("onMessage2 7000 5 0", "onMessage2 7000  0", "onMessage2 7000 7 0")));
        // Three failed loads: the explicit load, then one reload for each interstitial show that
        // found no ad.
        assertEquals(3, logOf("VideoAdsManager").stream().filter(l -> l.startsWith("interstitial not loaded")).count());
    }
}
