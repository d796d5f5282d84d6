/*
 * Drives asset pack delivery through AssetPackManager and records results in the shared
 * DownloadAssetsList. checkAssetsProcess asks for the states of the packs in assetNameList and
 * adds those not obtained to the list. downloadAssetsStart then fetches only the first pack still
 * not obtained, so it needs a prior check to have anything to request, and each call moves one
 * pack. Both report back asynchronously: lastStageListener on success, or onErrorListener followed
 * by the constructor's onError with an error code. showWifiConfirmationDialog asks the user to
 * allow cellular data, and addAssetList swaps the names used by the next check.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import android.app.Activity
import android.util.Log

import com.quanevo.bfg.placeholder.helpers.helperFuncs
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.play.core.assetpacks.AssetPackException
import com.google.android.play.core.assetpacks.AssetPackManager
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode

class ForegroundDownloadWorker(private val assetPackManager: AssetPackManager, private val downloadAssetList: DownloadAssetsList,
                               private var assetNameList: ArrayList<String>, private val onError: (Int) -> Unit) :
    DownloadWorker() {
    private val LOG_TAG = "PlayAssetDeliveryService ${this::class.java.simpleName}"
    /**
     * True while a cellular data confirmation request is open.
     */
    private var waitForWifiConfirmationShown: Boolean = false

    override fun checkAssetsProcess(lastStageListener: () -> Unit, onErrorListener: () -> Unit){
        // Only synchronous throws reach the outer catch. Failures inside the task surface when
        // task.result is read, and are reported there.
        try {
           assetPackManager.getPackStates(assetNameList).addOnCompleteListener { task ->
               try {
                   for (value in task.result.packStates()) {
                       // An AssetObject is built from each reported state, and add keeps only
                       // those not obtained.
                       downloadAssetList.add(AssetObject(value.value))
                   }
                   lastStageListener()
               } catch (e: RuntimeExecutionException) {
                   onErrorListener()
                   onError(errorCodeOf(e))
               } catch (e: Exception) {
                   Log.d(LOG_TAG, e.message.toString())
               }
           }
        } catch (e: AssetPackException) {
            onError(e.errorCode)
        }
    }

    override fun downloadAssetsStart(lastStageListener: () -> Unit, onErrorListener: () -> Unit) {
        try {
            // Requests at most one pack per call, and passes an empty list when every entry is
            // obtained.
            assetPackManager.fetch(downloadAssetList.getFirstUndownloadedAsList()).addOnCompleteListener { task ->
                try {
                    // A failed fetch surfaces as RuntimeExecutionException when task.result is read.
                    downloadAssetList.updateStates(task.result.packStates())
                    lastStageListener()
                } catch (e: IllegalArgumentException) {
                    // This failure is only logged, and lastStageListener does not run.
                    Log.d(LOG_TAG, e.message.toString())
                } catch (e: RuntimeExecutionException) {
                    onErrorListener()
                    onError(errorCodeOf(e))
                }
            }
        } catch (e: RuntimeExecutionException) {
            onErrorListener()
            onError(errorCodeOf(e))
        }
    }

    override fun showWifiConfirmationDialog(activity: Activity) {
        // Prevents stacking dialogs. The flag is cleared once the request ends.
        if (!waitForWifiConfirmationShown) {
            val showCellularDataConfirmation = assetPackManager.showCellularDataConfirmation(activity)

            showCellularDataConfirmation.addOnSuccessListener { resultCode ->
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(LOG_TAG, "Confirmation dialog has been accepted.")
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d(LOG_TAG, "Confirmation dialog has been denied by the user.")
                    helperFuncs.staticFields.showQuickToast("Please Connect to Wifi to begin app files to download")
                }
                // Any result code clears the flag, so the dialog can be shown again.
                waitForWifiConfirmationShown = false
            }
            showCellularDataConfirmation.addOnFailureListener { waitForWifiConfirmationShown = false }
            waitForWifiConfirmationShown = true
        }

    }

    /** The error code of the AssetPackException a failed task carries. */
    private fun errorCodeOf(e: RuntimeExecutionException) =
        (e.cause as? AssetPackException)?.errorCode ?: AssetPackErrorCode.INTERNAL_ERROR

    override fun addAssetList(assetNameList: ArrayList<String>) {
        // Only later checkAssetsProcess calls read the new names, and entries already in
        // downloadAssetList stay.
        this.assetNameList = assetNameList
    }
}
