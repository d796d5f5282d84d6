/*
 * Contract for a pack download worker: check states, start downloading, ask for consent to
 * cellular data, and replace the names to check.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import android.app.Activity

abstract class DownloadWorker {
    abstract fun checkAssetsProcess(lastStageListener: () -> Unit, onErrorListener: () -> Unit)
    abstract fun downloadAssetsStart(lastStageListener: () -> Unit, onErrorListener: () -> Unit)
    abstract fun showWifiConfirmationDialog(activity: Activity)
    abstract fun addAssetList(assetNameList: ArrayList<String>)

}
