package com.quanevo.bfg.placeholder.utils;

import android.media.MediaScannerConnection;
import android.util.Log;

import com.quanevo.bfg.placeholder.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves image bytes to a file and has the media scanner add it to the gallery.
 */
public class ImageGallery {
    /**
     * Writes the first size bytes of data to filePath, making missing folders. If the write fails
     * it is logged and nothing is scanned.
     */
    public static void setImageToGallery(String filePath, byte[] data, int size) {
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data, 0, size);
        } catch (IOException e) {
            Log.e("ImageGallery", "Cannot write " + filePath + ": " + e.getMessage());
            return;
        }

        MediaScannerConnection.scanFile(App.getApp(), new String[]{filePath}, null, null);
    }
}
