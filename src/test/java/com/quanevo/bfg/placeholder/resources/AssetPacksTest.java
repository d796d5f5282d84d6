/*
 * Tests Play Asset Delivery as GameActivity drives it. A service built with GameActivity's own
 * listeners finds one of four packs missing, fetches it, reports start and completion to the
 * engine and fills the download screen; without a network it shows a toast and retries, and
 * re-enabling the screen cancels and fetches again. It also checks that the download screen mutes
 * sound and holds it muted, and how DownloadAssetsList orders missing packs and weights the
 * percentage by bytes. The service's timer runs on real time while the main looper's clock moves
 * only when asked, so waitFor does both, and stopService cancels the timer after each test.
 */
package com.quanevo.bfg.placeholder.resources;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AssetPacksTest extends GameTest {

    /** Play Asset Delivery with GameActivity's own listeners, wired as GameAssetsManager wires them. */
    @Test
    public void missingPackIsFetchedWithProgressUntilTheGameIsTold() throws Exception {
        GameActivity activity = launch();
        // The build's type is INTERNAL_APK; showAssetDownLoadUI sets this only for Play Asset Delivery.
        PlayAssetDeliveryFragment.Companion.setVisible(true);
        try {
            // The UI message sets the message text, and the fading line shows the start tip.
            activity.playAssetDeliveryUIChangeMessage("Checking");
            assertEquals("Checking", text(activity, R.id.message));
            assertEquals(activity.getString(R.string.downloading_assets_start_tip), text(activity, R.id.fading_text_view));

            // checkAssets returns false because a pack is missing, and the fetch then runs until
            // the engine hears overall completion.
            service = serviceMissingOnePack(activity);
            assertFalse(service.checkAssets());
            waitFor(() -> engine().contains("onAllAssetsDownloadComplete"), true);
            assertTrue(engine().containsAll(List.of("onAssetsDownloadStart", "onAllAssetsDownloadComplete")));
            // No per-pack message appears, only the overall start and completion.
            assertFalse(engine().contains("onOneAssetDownloadComplete"));
            assertEquals("100%", text(activity, R.id.etPercent));
            assertTrue(service.isCompleted());
            // Once complete, all four pack paths are listed, separated by semicolons.
            assertEquals(4, service.getAssetsPathList().split(";").length);
        } finally {
            PlayAssetDeliveryFragment.Companion.setVisible(false);
        }
    }

    @Test
    public void fetchWithoutNetworkIsRetriedAndARestartFetchesAgain() throws Exception {
        GameActivity activity = launch();
        ShadowConnectivityManager network = shadowOf(activity.getSystemService(ConnectivityManager.class));
        NetworkInfo connected = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // connected is kept to restore later. With no active network the fetch cannot start, and
        // the toast asks for a connection.
        network.setActiveNetworkInfo(null);
        service = serviceMissingOnePack(activity);
        assertFalse(service.checkAssets());
        waitFor(() -> NETWORK_TOAST.equals(ShadowToast.getTextOfLatestToast()), true);

        network.setActiveNetworkInfo(connected);
        // With the network back, the retry starts and logs pack 3 downloading.
        waitFor(() -> logOf("PlayAssetDeliveryService").contains("Downloadfast_follow_asset_pack3 524288"), true);
        // The screen comes up mid-download: the next tick cancels the fetch, the foreground worker
        // checks and fetches again (offline at first) with the main looper's clock held still.
        network.setActiveNetworkInfo(null);
        ShadowToast.reset();
        service.onUIEnable();
        // Here the looper is only idled, not advanced, so its clock stays fixed while the
        // restarted fetch meets the offline toast.
        waitFor(() -> NETWORK_TOAST.equals(ShadowToast.getTextOfLatestToast()), false);
        assertTrue(logOf("PlayAssetDeliveryService").contains("CANCELED: fast_follow_asset_pack3"));

        network.setActiveNetworkInfo(connected);
        waitFor(() -> engine().contains("onAllAssetsDownloadComplete"), true);
        // No error dialog came up through the retries and the restart.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(service.isCompleted());
    }

    /**
     * Must equal the service's toast text exactly.
     */
    private static final String NETWORK_TOAST = "Please connect the network to begin asset packs download";
    /**
     * Kept in a field so stopService can cancel its timer.
     */
    private PlayAssetDeliveryService service;

    /** Three of the four packs are installed. */
    private static PlayAssetDeliveryService serviceMissingOnePack(GameActivity activity) throws Exception {
        // Folders for packs 0 to 2 count as installed, which leaves fast_follow_asset_pack3
        // missing.
        for (int i = 0; i < 3; i++) new File(activity.getFilesDir(), "assetpacks/fast_follow_asset_pack" + i).mkdirs();
        // The manager is private in GameActivity, so its listeners are reached by reflection.
        Field field = GameActivity.class.getDeclaredField("gameAssetsManager");
        field.setAccessible(true);
        GameAssetsManager m = (GameAssetsManager) field.get(activity);
        return new PlayAssetDeliveryService(activity, m.getOnDownloadStartListener(),
                m.getOnDownloadStateUpdateListener(), m.getOnAllAssetsDownloadCompleteListener(),
                m.getOnOneAssetDownloadCompleteListener(), m.getOnDownloadFailedListener(),
                m.getOnDownloadCanceledListener(), m.getOnDownloadSkippedListener());
    }

    /**
     * The service's timer ticks at 100 ms and then every 3 s of real time; the workers' callbacks
     * and the fetch's steps run on the main looper, whose clock moves on only if asked.
     */
    private static void waitFor(BooleanSupplier done, boolean advanceClock) throws InterruptedException {
        // Allows at most 15 s of real time. Each pass idles the looper, moving its clock 200 ms if
        // asked, then sleeps 20 ms so the timer and workers can run; the final assert fails the
        // test on timeout.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            if (advanceClock) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); else idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Stops the service's timer, which would otherwise drive the shared state of the next test's service. */
    @After
    public void stopService() throws Exception {
        // Tests that built no service have no timer to stop.
        if (service == null) return;
        Field timer = PlayAssetDeliveryService.class.getDeclaredField("serviceInnerTimer");
        timer.setAccessible(true);
        ((Timer) timer.get(service)).cancel();
    }

    @Test
    public void soundIsMutedAndLockedWhileTheDownloadScreenIsUp() {
        GameActivity activity = launch();
        // While the download screen is up an unmute request is ignored, so only the mute line
        // appears. Closing the screen sends the unmute.
        activity.showAssetDownLoadUI();
        SoundSystem.unmute();
        assertEquals(List.of("Sound_SetSoundMute 1"), soundLines());

        activity.closeAssetDownLoadUI();
        assertEquals(List.of("Sound_SetSoundMute 1", "Sound_SetSoundMute 0"), soundLines());
    }

    @Test
    public void downloadListHoldsMissingPacksInOrderWithPercentWeightedByBytes() {
        // The completed pack is left out, and the second entry for b replaces the first, so b
        // counts 150 of 200 bytes. The percentage is (50 + 150) / (200 + 200) = 50%; with b's
        // first entry kept it would be 50 / 800.
        DownloadAssetsList list = new DownloadAssetsList();
        list.add(new AssetObject(state("done", AssetPackStatus.COMPLETED, 200, 200)));
        list.add(new AssetObject(state("a", AssetPackStatus.DOWNLOADING, 50, 200)));
        list.add(new AssetObject(state("b", AssetPackStatus.NOT_INSTALLED, 0, 600)));
        list.add(new AssetObject(state("b", AssetPackStatus.DOWNLOADING, 150, 200)));

        assertEquals(List.of("a", "b"), list.getList());
        assertEquals(List.of("a"), list.getFirstUndownloadedAsList());
        assertEquals(50.0, list.getDownloadedSizePercentage(), 1e-9);

        // Completing a makes b the first undownloaded pack; completing b finishes the list at
        // 100%.
        list.onDownloadComplete(state("a", AssetPackStatus.COMPLETED, 200, 200));
        assertEquals(List.of("b"), list.getFirstUndownloadedAsList());
        assertFalse(list.getDownloadComplete());
        list.onDownloadComplete(state("b", AssetPackStatus.COMPLETED, 200, 200));
        assertTrue(list.getDownloadComplete());
        assertEquals(List.of(), list.getFirstUndownloadedAsList());
        assertEquals(100.0, list.getDownloadedSizePercentage(), 1e-9);
    }

    private static AssetPackState state(String name, int status, long downloaded, long total) {
        // Builds a state with error code 0 and the given byte counts.
        return new AssetPackState(name, status, 0, downloaded, total);
    }

    private static String text(GameActivity activity, int id) {
        // Searches only within the playAssetDeliveryFrag view.
        return ((TextView) activity.findViewById(R.id.playAssetDeliveryFrag).findViewById(id)).getText().toString();
    }

    private static List<String> soundLines() {
        List<String> lines = new ArrayList<>();
        for (String line : engine()) if (line.startsWith("Sound_SetSoundMute")) lines.add(line);
        return lines;
    }
}
