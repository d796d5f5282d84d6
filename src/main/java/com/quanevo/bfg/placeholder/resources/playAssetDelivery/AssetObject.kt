/*
 * Snapshots one asset pack's state, then lets later states refresh its status and downloaded bytes
 * while its name and total size stay as first read.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import com.google.android.play.core.assetpacks.AssetPackState
import com.google.android.play.core.assetpacks.model.AssetPackStatus

class AssetObject(assetPackState: AssetPackState) {
    var name: String = assetPackState.name()
    var status = assetPackState.status()
    var isObtained = assetPackState.status() == AssetPackStatus.COMPLETED
    var totalSize: Long = assetPackState.totalBytesToDownload()
    var downloadedSize: Long = assetPackState.bytesDownloaded()

    val isNotObtained
        get() = !isObtained

    /**
     * Example: 50 of 200 bytes gives 25.0.
     */
    val downloadedSizePercentage
        get() = downloadedSize * 100.0 / totalSize

    fun updateState(state: AssetPackState) {
        status = state.status()
        downloadedSize = state.bytesDownloaded()
    }

    fun onDownloadComplete(state: AssetPackState) {
        updateState(state)
        // updateState never sets isObtained, even when the status becomes COMPLETED.
        isObtained = true
    }

}
