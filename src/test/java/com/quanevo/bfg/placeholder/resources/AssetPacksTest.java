package com.quanevo.bfg.placeholder.resources;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameTest;
import com.quanevo.bfg.placeholder.helpers.SoundSystem;
import com.quanevo.bfg.placeholder.resources.playAssetDelivery.AssetObject;
import com.quanevo.bfg.placeholder.resources.playAssetDelivery.DownloadAssetsList;
import com.quanevo.bfg.placeholder.resources.playAssetDelivery.PlayAssetDeliveryFragment;
import com.quanevo.bfg.placeholder.resources.playAssetDelivery.PlayAssetDeliveryService;
import com.quanevo.cc5.R;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AssetPacksTest extends GameTest {

    /** Play Asset Delivery with GameActivity's own listeners, wired as GameAssetsManager wires them. */
    @Test
    public void missingPackIsFetchedWithProgressUntilTheGameIsTold() throws Exception {
        GameActivity activity = launch();
        for (int i = 0; i < 3; i++) new File(activity.getFilesDir(), "assetpacks/fast_follow_asset_pack" + i).mkdirs();
        Field field = GameActivity.class.getDeclaredField("gameAssetsManager");
        field.setAccessible(true);
        GameAssetsManager m = (GameAssetsManager) field.get(activity);
        // The build's type is INTERNAL_APK; showAssetDownLoadUI sets this only for Play Asset Delivery.
        PlayAssetDeliveryFragment.Companion.setVisible(true);
        try {
            activity.playAssetDeliveryUIChangeMessage("Checking");
            assertEquals("Checking", text(activity, R.id.message));
            assertEquals(activity.getString(R.string.downloading_assets_start_tip), text(activity, R.id.fading_text_view));

            PlayAssetDeliveryService service = new PlayAssetDeliveryService(activity, m.getOnDownloadStartListener(),
                    m.getOnDownloadStateUpdateListener(), m.getOnAllAssetsDownloadCompleteListener(),
                    m.getOnOneAssetDownloadCompleteListener(), m.getOnDownloadFailedListener(),
                    m.getOnDownloadCanceledListener(), m.getOnDownloadSkippedListener());
            assertFalse(service.checkAssets());
            // The service's timer checks at 100 ms and fetches at the next tick (3 s later); the
            // coroutines and the fetch's steps run on the main looper.
            long deadline = System.currentTimeMillis() + 10_000;
            while (!engine().contains("onAllAssetsDownloadComplete") && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(20);
            }

            assertTrue(engine().containsAll(List.of("onAssetsDownloadStart", "onAllAssetsDownloadComplete")));
            assertFalse(engine().contains("onOneAssetDownloadComplete"));
            assertEquals("100%", text(activity, R.id.etPercent));
            assertTrue(service.isCompleted());
            assertEquals(4, service.getAssetsPathList().split(";").length);
        } finally {
            PlayAssetDeliveryFragment.Companion.setVisible(false);
        }
    }

    @Test
    public void soundIsMutedAndLockedWhileTheDownloadScreenIsUp() {
        GameActivity activity = launch();
        activity.showAssetDownLoadUI();
        SoundSystem.unmute();
        assertEquals(List.of("Sound_SetSoundMute 1"), soundLines());

        activity.closeAssetDownLoadUI();
        assertEquals(List.of("Sound_SetSoundMute 1", "Sound_SetSoundMute 0"), soundLines());
    }

    @Test
    public void downloadListHoldsMissingPacksInOrderWithPercentWeightedByBytes() {
        DownloadAssetsList list = new DownloadAssetsList();
        list.add(new AssetObject(state("done", AssetPackStatus.COMPLETED, 200, 200)));
        list.add(new AssetObject(state("a", AssetPackStatus.DOWNLOADING, 50, 200)));
        list.add(new AssetObject(state("b", AssetPackStatus.NOT_INSTALLED, 0, 600)));
        list.add(new AssetObject(state("b", AssetPackStatus.DOWNLOADING, 150, 200)));

        assertEquals(List.of("a", "b"), list.getList());
        assertEquals(List.of("a"), list.getFirstUndownloadedAsList());
        assertEquals(50.0, list.getDownloadedSizePercentage(), 1e-9);

        list.onDownloadComplete(state("a", AssetPackStatus.COMPLETED, 200, 200));
        assertEquals(List.of("b"), list.getFirstUndownloadedAsList());
        assertFalse(list.getDownloadComplete());
        list.onDownloadComplete(state("b", AssetPackStatus.COMPLETED, 200, 200));
        assertTrue(list.getDownloadComplete());
        assertEquals(List.of(), list.getFirstUndownloadedAsList());
        assertEquals(100.0, list.getDownloadedSizePercentage(), 1e-9);
    }

    private static AssetPackState state(String name, int status, long downloaded, long total) {
        return new AssetPackState(name, status, 0, downloaded, total);
    }

    private static String text(GameActivity activity, int id) {
        return ((TextView) activity.findViewById(R.id.playAssetDeliveryFrag).findViewById(id)).getText().toString();
    }

    private static List<String> soundLines() {
        List<String> lines = new ArrayList<>();
        for (String line : engine()) if (line.startsWith("Sound_SetSoundMute")) lines.add(line);
        return lines;
    }
}
