package com.quanevo.bfg.placeholder.resources.googlePlayObb

import android.util.Log
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.bfg.placeholder.resources.AssetService
import java.io.File

/**
 * Backend for the expansion-file type. No expansion-file downloader is served, so it only logs
 * whether the main expansion file is there; loadVfs decides elsewhere whether the game can start.
 */
class GooglePlayObbDownloaderClient : AssetService() {
    private val LOG_TAG = this::class.java.simpleName

    fun onCreate() {
        val path = GameActivity.getGameActivity().externalResourcesPathMainObb
        Log.i(LOG_TAG, "Main expansion file $path exists: ${File(path).exists()}")
    }

    override fun onStart() {
        // No downloader to start.
    }

    override fun onResume() {
        // No downloader to resume.
    }

    override fun onStop() {
        // No downloader to stop.
    }
}
