// Stand-in for Play Asset Delivery's AssetPackManager: packs are folders in the app's files dir.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A pack is installed when its folder &lt;filesDir&gt;/assetpacks/&lt;name&gt; exists; its assets are in
 * the folder's "assets" subfolder. fetch installs packs by creating those folders, telling the
 * listeners DOWNLOADING and then COMPLETED on the main thread, one step delay apart. Without a
 * connected network, fetch fails with NETWORK_ERROR.
 */
public class AssetPackManager {
    /** Size every pack reports, installed or not. */
    public static final long PACK_SIZE_BYTES = 1024 * 1024;
    /** Time from a fetch to DOWNLOADING, and from DOWNLOADING to COMPLETED. */
    public static final long STEP_DELAY_MS = 1000;

    private final Context context;
    private final File packsDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<>());

    AssetPackManager(Context context) {
        this.context = context;
        packsDir = new File(context.getFilesDir(), "assetpacks");
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String name : packNames) {
            states.put(name, installedState(name, AssetPackStatus.NOT_INSTALLED));
        }
        return Tasks.forResult(new AssetPackStates(states));
    }

    /**
     * Resolves at once with PENDING states; the steps after it are skipped for packs cancelled
     * in between.
     */
    public Task<AssetPackStates> fetch(List<String> packNames) {
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return Tasks.forException(new AssetPackException(AssetPackErrorCode.NETWORK_ERROR));
        }
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String name : packNames) {
            pending.add(name);
            states.put(name, state(name, AssetPackStatus.PENDING, 0));
            mainHandler.postDelayed(() -> {
                if (pending.contains(name)) {
                    notifyListeners(state(name, AssetPackStatus.DOWNLOADING, PACK_SIZE_BYTES / 2));
                }
            }, STEP_DELAY_MS);
            mainHandler.postDelayed(() -> {
                if (pending.remove(name)) {
                    assetsDir(name).mkdirs();
                    notifyListeners(state(name, AssetPackStatus.COMPLETED, PACK_SIZE_BYTES));
                }
            }, 2 * STEP_DELAY_MS);
        }
        return Tasks.forResult(new AssetPackStates(states));
    }

    /**
     * Drops pending fetches of the packs; the ones not installed report CANCELED, and the listeners
     * are told of each fetch that was still running.
     */
    public AssetPackStates cancel(List<String> packNames) {
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String name : packNames) {
            AssetPackState state = installedState(name, AssetPackStatus.CANCELED);
            states.put(name, state);
            if (pending.remove(name)) {
                mainHandler.post(() -> notifyListeners(state));
            }
        }
        return new AssetPackStates(states);
    }

    public AssetPackLocation getPackLocation(String packName) {
        return new File(packsDir, packName).isDirectory()
                ? new AssetPackLocation(assetsDir(packName).getPath()) : null;
    }

    public Map<String, AssetPackLocation> getPackLocations() {
        Map<String, AssetPackLocation> locations = new LinkedHashMap<>();
        File[] packs = packsDir.listFiles(File::isDirectory);
        if (packs != null) {
            for (File pack : packs) {
                locations.put(pack.getName(), new AssetPackLocation(assetsDir(pack.getName()).getPath()));
            }
        }
        return locations;
    }

    /**
     * No cellular network here, so the user is never asked and the answer is always OK.
     */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        return Tasks.forResult(Activity.RESULT_OK);
    }

    private File assetsDir(String packName) {
        return new File(new File(packsDir, packName), "assets");
    }

    /** COMPLETED with all bytes when the pack is installed, else the given status with none. */
    private AssetPackState installedState(String packName, int otherwise) {
        return new File(packsDir, packName).isDirectory()
                ? state(packName, AssetPackStatus.COMPLETED, PACK_SIZE_BYTES) : state(packName, otherwise, 0);
    }

    private static AssetPackState state(String packName, int status, long bytesDownloaded) {
        return new AssetPackState(packName, status, 0, bytesDownloaded, PACK_SIZE_BYTES);
    }

    private void notifyListeners(AssetPackState state) {
        for (AssetPackStateUpdateListener listener : listeners) {
            listener.onStateUpdate(state);
        }
    }
}
