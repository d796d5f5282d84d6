/*
 * Follows the first launch: the engine gets its init and VFS calls, the more-games fragment is
 * shown and the start count goes from 0 to 1. Then the surface and two frames bring initHge, and
 * the start-failed counter is written as 0.
 */
package com.quanevo.bfg.placeholder;

import android.view.View;

import com.quanevo.bfg.placeholder.UI.MoreGamesFragment;
import com.quanevo.cc5.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends GameTest {
    @Test
    public void firstLaunchStartsEngineAndShowsMoreGames() {
        GameActivity activity = launch();

        assertTrue(App.getApp() == activity.getApplication());
        assertTrue(engine().containsAll(java.util.List.of("initAndroid", "loadVfs")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moreGamesFrag).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.moreGamesFrag) instanceof MoreGamesFragment);
        assertEquals(1, GameActivity.m_SharedPreferences.getInt(GameActivity.m_StartCountID, 0));

        frames(activity, 2);
        assertTrue(engine().contains("initHge"));
        // The default of -1 makes this fail if the key was never written, so 0 means it was
        // stored.
        assertEquals(0, GameActivity.m_SharedPreferences.getInt(GameActivity.m_StartFailed, -1));
    }
}
