package com.quanevo.bfg.placeholder;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launches GameActivity as the host does, plays the GL thread's frames, and reads what reached the
 * engine stand-in (log tag "engine") or another stand-in's log.
 */
@RunWith(HostRunner.class)
public abstract class GameTest {
    @Before
    public void resetHost() {
        GameActivity.m_bIsMoregamesShown = false;
        UserMessagingPlatform.setServerConsentStatus(ConsentInformation.ConsentStatus.NOT_REQUIRED);
        ShadowLog.clear();
        registerHomeLauncher();
    }

    /** A device has a home launcher; GameActivity reports its name on the first start. */
    static void registerHomeLauncher() {
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(App.getApp().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(App.getApp().getPackageManager()).addIntentFilterForActivity(launcher, home);
    }

    protected static GameActivity launch() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the GL thread: the surface (once), then the given number of frames. */
    protected static void frames(GameActivity activity, int count) {
        activity.mView.m_GameViewRender.onSurfaceChanged(null, 1280, 720);
        for (int i = 0; i < count; i++) {
            activity.mView.m_GameViewRender.onDrawFrame(null);
            idle();
        }
    }

    /** Launches, leaves the more-games screen for the game, and plays frames until the engine runs. */
    protected static GameActivity launchIntoGame() {
        GameActivity activity = launch();
        activity.runGameAfterMoreGamesIsShown();
        frames(activity, 2);
        return activity;
    }

    protected static List<String> logOf(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    protected static List<String> engine() {
        return logOf("engine");
    }
}
