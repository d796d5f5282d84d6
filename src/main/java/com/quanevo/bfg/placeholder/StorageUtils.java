package com.quanevo.bfg.placeholder;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the storage volumes the app can see: primary external storage first, then every other
 * mounted volume, each root once.
 */
public class StorageUtils {

    public static class StorageInfo {
        public final String path;

        public StorageInfo(String path) {
            this.path = path;
        }
    }

    /**
     * The other volumes come from the app's external files folders, one per mounted volume; the
     * volume root is the part before "/Android/data/".
     */
    public static List<StorageInfo> getStorageList() {
        Set<String> paths = new LinkedHashSet<>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());

        for (File dir : App.getApp().getExternalFilesDirs(null)) {
            // A volume that is not available has a null entry.
            if (dir == null) continue;
            String dirPath = dir.getAbsolutePath();
            int end = dirPath.indexOf("/Android/data/");
            if (end > 0) paths.add(dirPath.substring(0, end));
        }

        List<StorageInfo> list = new ArrayList<>();
        for (String path : paths) {
            list.add(new StorageInfo(path));
        }
        return list;
    }
}
