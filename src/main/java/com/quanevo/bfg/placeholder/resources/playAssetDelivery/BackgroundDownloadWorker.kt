package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import android.app.Activity
import android.util.Log
import com.quanevo.analytics.AppAnalytics.EventInterpreter
import com.quanevo.bfg.placeholder.helpers.helperFuncs
import com.google.android.play.core.assetpacks.AssetPackException
import com.google.android.play.core.assetpacks.AssetPackManager
import com.google.android.play.core.assetpacks.AssetPackStates
import com.google.android.play.core.ktx.requestCellularDataConfirmation
import com.google.android.play.core.ktx.requestFetch
import com.google.android.play.core.ktx.requestPackStates
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BackgroundDownloadWorker(private val assetPackManager: AssetPackManager,
                               private val downloadAssetList: DownloadAssetsList,
                               private var assetNameList: ArrayList<String>,
                               private val onError: (packError: Int) -> Unit) : DownloadWorker(){

    private val LOG_TAG: String = "PlayAssetDeliveryService " + javaClass.simpleName

    //Coroutine scope
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * SupervisorJob keeps the scope alive when one launched coroutine fails, so later checks,
     * fetches and dialogs can still start.
     */
    private val job: Job = SupervisorJob()
    private val scope = CoroutineScope(mainDispatcher + job)

    private var waitForWifiConfirmationShown = false

    override fun addAssetList(assetNameList: ArrayList<String>) {
        this.assetNameList = assetNameList
    }

    override fun checkAssetsProcess(onCompleteListener: () -> Unit, onErrorListener: () -> Unit){
        scope.launch {
            val assetPackStates: AssetPackStates
            try{
                assetPackStates = assetPackManager.requestPackStates(assetNameList)
                // Pack names are ignored; each returned state becomes one AssetObject appended to
                // the shared list.
                for((_, assetValue) in assetPackStates.packStates()){
                    downloadAssetList.add(AssetObject(assetValue))
                }
            }
            catch (e: AssetPackException) {     //Catch any errors related on Asset Pack (from Google Play Asset Delivery)
                onError(e.errorCode)
                //You may also configure toasts or callback to users here
                return@launch
            }
            //Update to UI. If the process above is completed, this part of the job will run on the
            // main thread
            withContext(mainDispatcher){
                onCompleteListener()
            }

        }
    }

    override fun downloadAssetsStart(onCompleteListener: () -> Unit, onErrorListener: () -> Unit){

        scope.launch {
            val assetPackStates: AssetPackStates
            try {
                //Request the download of the first undownloaded asset packs and update their states
                assetPackStates = assetPackManager.requestFetch(downloadAssetList.getFirstUndownloadedAsList())
                downloadAssetList.updateStates(assetPackStates.packStates())
            } catch (e: AssetPackException) {
                // Both callbacks run on failure, onErrorListener first.
                onErrorListener()
                onError(e.errorCode)
                //You may also configure toasts or callback to users here
                return@launch
            }

            //Update to UI. If the process above is completed, this part of the job will run on the
            // main thread
            withContext(mainDispatcher){
                onCompleteListener()
            }
        }
    }

    override fun showWifiConfirmationDialog(activity: Activity){

        // Stops a second confirmation dialog from being requested while one is still pending.
        if(!waitForWifiConfirmationShown){

            scope.launch {
                val confirmationDialogResult = try {
                    assetPackManager.requestCellularDataConfirmation(activity)
                } catch (e: AssetPackException) {
                    waitForWifiConfirmationShown = false
                    return@launch
                }
                when(confirmationDialogResult){
                    Activity.RESULT_OK -> Log.d(LOG_TAG, "Confirmation dialog has been accepted.")
                    Activity.RESULT_CANCELED -> {
                        Log.d(LOG_TAG, "Confirmation dialog has been denied by the user.")
                        helperFuncs.staticFields.showQuickToast("Please Connect to Wifi to begin app files to download")
                    }
                }

                // Sent whatever the dialog result was, including results other than OK and
                // CANCELED.
                EventInterpreter.sendAnalyticsJson(activity, "wifi_request", "{}")
                // Clearing the flag once the dialog returns lets a later call show it again.
                waitForWifiConfirmationShown = false

            }
            // Set right after launching, so repeat calls are blocked until the coroutine clears
            // it.
            waitForWifiConfirmationShown = true
        }


    }


}
