/*
 * Exercises what GameActivity shows outside the engine: the rate dialog and its stored choice, the
 * reminder alarm and notification, the more-games page with its offline cache and fetch, the
 * other-games store links and the two support pages. Each test starts from launch(). Started
 * intents are read from the shadow's queue in order, so an intent left by an earlier step must be
 * cleared or consumed before a later check.
 */
package com.quanevo.bfg.placeholder.UI;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameTest;
import com.quanevo.bfg.placeholder.JProxy;
import com.quanevo.bfg.placeholder.notifications.ReminderReceiver;
import com.quanevo.bfg.placeholder.support.Zendesk.ui.ZendeskActivity;
import com.quanevo.cc5.R;
import com.sun.net.httpserver.HttpServer;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends GameTest {

    /**
     * Removes and returns the oldest started intent not yet read, or null if none is queued.
     */
    private static Intent started(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Opens the rate dialog as the engine would, clicks one button and checks that the click also
     * dismissed it. The returned dialog lets callers compare instances across openings.
     */
    private static AlertDialog clickRate(int button) {
        JProxy.rateDialog();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void rateDialogButtonsDecideWhetherItComesBack() {
        GameActivity activity = launch();
        shadowOf(activity).clearNextStartedActivities(); // the notification permission request

        // Later (neutral) leaves the app unrated. Never (negative) is a new dialog, marks the app
        // rated and starts no store intent.
        AlertDialog later = clickRate(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(JProxy.isAppRated());
        AlertDialog never = clickRate(AlertDialog.BUTTON_NEGATIVE);
        assertNotSame(later, never);
        assertTrue(JProxy.isAppRated());
        assertNull(started(activity));

        // Once rated, no new dialog is built: the latest is still the dismissed never dialog.
        JProxy.rateDialog();
        idle();
        assertSame(never, ShadowAlertDialog.getLatestAlertDialog());

        // With never_rate_dialog removed the dialog opens again. The positive button then marks
        // the app rated and starts a VIEW intent with the store rating URL.
        GameActivity.m_SharedPreferences.edit().remove("never_rate_dialog").commit();
        clickRate(AlertDialog.BUTTON_POSITIVE);
        assertTrue(JProxy.isAppRated());
        Intent store = started(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.rate_game_inapp_url_google), store.getDataString());
    }

    @Test
    public void reminderScheduledOnStopCancelledOnStartPostedOnMainChannel() throws Exception {
        // As launch(), keeping the controller to stop and restart the game.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        // After launch main_channel already exists, and no alarm is set while the game is in the
        // foreground.
        NotificationManager nm = App.getApp().getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("main_channel"));
        ShadowAlarmManager alarms = shadowOf(App.getApp().getSystemService(AlarmManager.class));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Stopping schedules a reminder more than an hour (3,600,000 ms) past now, and restarting
        // cancels every scheduled alarm.
        game.pause().stop();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 3600_000L);
        game.restart();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Sending the kept alarm's PendingIntent by hand, then idling, posts the notification
        // under ReminderReceiver.NOTIFICATION_ID on main_channel with the reminder text.
        alarm.operation.send();
        idle();
        Notification n = shadowOf(nm).getNotification(ReminderReceiver.NOTIFICATION_ID);
        assertEquals("main_channel", n.getChannelId());
        assertEquals(App.getApp().getString(R.string.reminder_notification_text),
                shadowOf(n).getContentText());
    }

    @Test
    public void moreGamesShowsCachedPageOfflineAndToGameStartsGame() throws Exception {
        // Written before launch; the web view must end up with this text as its data and the
        // more-games URL as its base.
        File cached = new File(App.getApp().getCacheDir(), "www/moregames.html");
        cached.getParentFile().mkdirs();
        Files.writeString(cached.toPath(), "<html>cached</html>");
        GameActivity activity = launch();
        View frag = activity.getSupportFragmentManager().findFragmentById(R.id.moreGamesFrag).getView();
        ShadowWebView web = shadowOf((WebView) frag.findViewById(R.id.web_more));
        // The fetch (an unresolvable host here) runs on Dispatchers.IO, then the page loads on Main.
        for (int i = 0; i < 500 && web.getLastLoadDataWithBaseURL() == null; i++) {
            // Polls up to 500 times at 10 ms (about 5 s) until loadDataWithBaseURL has been
            // called.
            Thread.sleep(10);
            idle();
        }
        assertEquals("<html>cached</html>", web.getLastLoadDataWithBaseURL().data);
        assertEquals(activity.getString(R.string.moregames_url), web.getLastLoadDataWithBaseURL().baseUrl);

        // Queued messages reach the engine only once the game runs.
        frames(activity, 2);
        assertFalse(engine().stream().anyMatch(l -> l.startsWith("onMessage")));
        // Tapping to_game sets m_bIsMoregamesShown and hides the fragment, and one more frame
        // delivers the held messages.
        frag.findViewById(R.id.to_game).performClick();
        frames(activity, 1);
        assertTrue(GameActivity.m_bIsMoregamesShown);
        assertEquals(View.GONE, activity.findViewById(R.id.moreGamesFrag).getVisibility());
        assertTrue(engine().stream().anyMatch(l -> l.startsWith("onMessage")));

        // A fetched page keeps its line breaks, so script after a line comment still runs.
        String page = "<script>// note\nshow()</script>\n";
        // Port 0 takes a free loopback port. page.length() serves as the content length because
        // the page is ASCII, so it equals the byte count.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, page.length());
            exchange.getResponseBody().write(page.getBytes());
            exchange.close();
        });
        server.start();
        try {
            // NetworkManager is an inner class of the fragment, hence fragment.new. Its suspend
            // getRequest runs under runBlocking, with the lambda passing the continuation, and
            // must return the body with its newlines intact.
            MoreGamesFragment fragment = (MoreGamesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.moreGamesFrag);
            String url = "http://localhost:" + server.getAddress().getPort() + "/";
            assertEquals(page, BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> fragment.new NetworkManager().getRequest(url, continuation)));
        } finally {
            // stop(0) ends the server at once, even when the assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void otherGamesOpensStoreLinksAndReturnsToGame() {
        GameActivity activity = launch();
        // acceptAdsOffer(4) returns an empty string and starts TryAnotherGames, which the test
        // then builds from that same intent.
        assertEquals("", JProxy.acceptAdsOffer(4));
        Intent intent = started(activity);
        assertEquals(TryAnotherGames.class.getName(), intent.getComponent().getClassName());
        TryAnotherGames other = Robolectric.buildActivity(TryAnotherGames.class, intent).setup().get();
        WebView web = other.findViewById(R.id.webview);
        // The catalog page loads over https, and mixed content is refused.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://catalog.example/"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        String store = "market://details?id=com.quanevo.mr3";
        // With no store app to open it, the link is still kept from the web view.
        shadowOf(other).clearNextStartedActivities(); // the notification permission request
        // checkActivities(true) makes Robolectric throw for an intent no installed app resolves.
        // The link is still claimed (true), but nothing is recorded as started; with the check
        // off, the market link is started as a view intent.
        shadowOf(App.getApp()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, store));
        assertNull(started(other));
        shadowOf(App.getApp()).checkActivities(false);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, store));
        assertEquals(store, started(other).getDataString());
        // An https catalog link is not overridden and stays in the web view.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://catalog.example/x"));

        // The button returns to GameActivity with FLAG_ACTIVITY_CLEAR_TOP, so activities above an
        // existing GameActivity are finished.
        other.findViewById(R.id.btn_to_game).performClick();
        Intent back = started(other);
        assertEquals(GameActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void supportOpensZendeskPageAndZohoPortal() {
        GameActivity activity = launch();
        activity.showZendesk();
        Intent intent = started(activity);
        assertEquals(ZendeskActivity.class.getName(), intent.getComponent().getClassName());
        ZendeskActivity zendesk = Robolectric.buildActivity(ZendeskActivity.class, intent).setup().get();
        // The web view is taken as the first child of the content frame, so this depends on
        // ZendeskActivity making it the root view.
        WebView web = (WebView) ((ViewGroup) zendesk.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.zendesk_url), shadowOf(web).getLastLoadedUrl());

        activity.showZohodesk();
        // Unlike the Zendesk page, the Zoho portal opens as an intent whose data is zohodesk_url.
        assertEquals(activity.getString(R.string.zohodesk_url), started(activity).getDataString());
    }
}
