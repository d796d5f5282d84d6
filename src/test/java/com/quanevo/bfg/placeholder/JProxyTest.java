/*
 * Calls the static JProxy entry points against a launched GameActivity and checks what each one
 * changes on the host: shared preferences and the process kill, files on external and internal
 * storage, a logged HTTP request, and view state. Each test launches GameActivity first. Where a
 * call may post work, idle() runs the main looper before the check.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.view.View;

import com.quanevo.cc5.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JProxyTest extends GameTest {
    @Test
    public void exitGameWritesTheFirstRunFlagAndEndsTheProcess() {
        GameActivity activity = launch();
        // ExitGame stores firstrun as false, so reading it with a default of true must fail. It
        // also asks for the process to end; Robolectric records the kill instead of ending the
        // JVM.
        JProxy.ExitGame();
        assertFalse(activity.getSharedPreferences("activity_pref", Context.MODE_PRIVATE).getBoolean("firstrun", true));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void externalResourcesAreFoundOnTheVolumeHoldingThePak() throws Exception {
        launch();
        // With the stored path emptied and no pak on the volume, the lookup gives an empty string.
        // The second call shows it searches again once 1024.pak exists.
        JProxy.m_srExternalResourcesPath = "";
        assertEquals("", JProxy.getExternalResourcesPath());

        // The pak lies under android/obb/com.quanevo.cc5 on external storage, and the expected
        // result is that folder's path, not the file's.
        File obb = new File(Environment.getExternalStorageDirectory(), "android/obb/com.quanevo.cc5");
        obb.mkdirs();
        new File(obb, "1024.pak").createNewFile();
        assertEquals(obb.getPath(), JProxy.getExternalResourcesPath());
    }

    @Test
    public void screenshotGoesToTheGalleryFile() throws Exception {
        launch();
        File shot = new File(App.getApp().getFilesDir(), "Pictures/shot.png");
        // The last argument limits how many bytes are written: with 3, only {1, 2, 3} of the four
        // bytes reach the file. idle() runs anything the call posted before the file is read.
        JProxy.setImageToGallery(shot.getPath(), new byte[]{1, 2, 3, 4}, 3);
        idle();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(shot.toPath()));
    }

    @Test
    public void advertisingIdGoesToTheCounterUrl() throws Exception {
        launch();
        String request = "";
        // The request finishes asynchronously, so this polls up to 100 times at 50 ms (about 5 s),
        // idling between tries, until the RequestToServer log holds the server's answer.
        for (int i = 0; i < 100 && !request.contains("Server answer"); i++) {
            Thread.sleep(50);
            idle();
            request = String.join("\n", logOf("RequestToServer"));
        }
        // No Play services on the host: the id lookup answers "false", which is still counted.
        assertTrue(request, request.contains("https://games.example/dev/index.php?idfa_counter=false&idfa_platform=google"));
    }

    @Test
    public void engineTogglesLoadingScreenAndSleepTimer() {
        GameActivity activity = launch();
        // Both pairs of calls change views, so each check follows idle() to let work posted to the
        // main looper run.
        JProxy.showLoadingScreen();
        JProxy.DisableSleepTimer();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingScreen).getVisibility());
        assertTrue(activity.mView.getKeepScreenOn());

        JProxy.removeLoadingScreen();
        JProxy.EnableSleepTimer();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loadingScreen).getVisibility());
        assertFalse(activity.mView.getKeepScreenOn());
    }
}
