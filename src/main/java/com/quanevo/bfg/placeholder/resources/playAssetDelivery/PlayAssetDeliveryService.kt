/*
 * Downloads four fast-follow asset packs through Play Asset Delivery and reports progress to the
 * host through the constructor lambdas. checkAssets looks up each pack's location: if all are
 * present it goes straight to COMPLETE; otherwise it starts a timer that, every 3 seconds after a
 * 100 ms delay, acts on the current state. In CHECK_PROCESS the worker finds which packs to fetch,
 * in DOWNLOAD_START it starts the fetch, in RESTART the service swaps to a foreground worker, and
 * in COMPLETE the timer stops. The asset pack listener registered in init updates progress, the
 * notification and the state as pack updates arrive. Canceled, failed, not-installed and unknown
 * states show a dialog whose button ends the process.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import android.app.Activity
import android.app.AlertDialog
import android.os.Process
import android.util.Log
import com.quanevo.bfg.placeholder.helpers.helperFuncs
import com.quanevo.bfg.placeholder.resources.AssetService
import com.quanevo.cc5.R
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import com.google.android.play.core.assetpacks.AssetPackState
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode
import com.google.android.play.core.assetpacks.model.AssetPackStatus
import java.util.Timer
import java.util.TimerTask
import kotlin.system.exitProcess

/**
 * The lambdas are called on state transitions: for example, onDownloadSkippedListener fires when
 * checkAssets finds every pack, or when the worker finds nothing left to fetch.
 */
class PlayAssetDeliveryService (private val activity: Activity,
                                private val onDownloadStartListener: () -> Unit,
                                private val onDownloadStateUpdateListener: (Double) -> Unit,
                                private val onAllAssetsDownloadCompleteListener: () -> Unit,
                                private val onOneAssetDownloadCompleteListener: () -> Unit,
                                private val onDownloadFailedListener: () -> Unit,
                                private val onDownloadCanceledListener: () -> Unit,
                                private val onDownloadSkippedListener: () -> Unit) : AssetService()

{
    /**
     * CHECK_START and DOWNLOAD_PROCESS have no branch in the timer tick, so while in them the
     * service just waits for pack listener events.
     */
    enum class ServiceStates {
        CHECK_START,
        CHECK_PROCESS,
        DOWNLOAD_START,
        DOWNLOAD_PROCESS,
        COMPLETE,
        RESTART
    }

    companion object {
        /**
         * Milliseconds before the first timer tick.
         */
        private const val TIMER_START_DELAY = 100L
        /**
         * Milliseconds between ticks; Timer.schedule with a period runs at a fixed delay.
         */
        private const val TIMER_CHANGE_PERIOD = 3000L

        /**
         * Pack names passed to getPackLocation and, through assetNameList, to the worker.
         */
        private const val FAST_FOLLOW_ASSET_PACK_0 = "fast_follow_asset_pack0"
        private const val FAST_FOLLOW_ASSET_PACK_1 = "fast_follow_asset_pack1"
        private const val FAST_FOLLOW_ASSET_PACK_2 = "fast_follow_asset_pack2"
        private const val FAST_FOLLOW_ASSET_PACK_3 = "fast_follow_asset_pack3"

        /**
         * Kept in the companion, so it is shared by all instances.
         */
        var lastServiceState = ServiceStates.CHECK_START

        // Every change remembers the previous state in lastServiceState
        private var currentServiceState: ServiceStates = ServiceStates.CHECK_START
            set(value) {
                // Storing the old value first means lastServiceState holds the previous state; for
                // example, moving from CHECK_PROCESS to DOWNLOAD_START leaves lastServiceState =
                // CHECK_PROCESS.
                lastServiceState = field
                field = value
            }
    }

    private val LOG_TAG = this.javaClass.simpleName

    /**
     * Lets onError show the network toast once; onResume and onUIEnable set it back to true.
     */
    private var showNetworkError = true

    private var assetPackManager = AssetPackManagerFactory.getInstance(activity.applicationContext)
    /**
     * Shared with the worker and updated by the listener handlers; the COMPLETED handler asks it
     * whether every pack is done.
     */
    private val downloadAssetList = DownloadAssetsList()
    private val notification = DownloadNotification(activity)

    /**
     * After downloadAssetsComplete cancels this Timer, it cannot take new tasks.
     */
    private val serviceInnerTimer = Timer()

    /**
     * checkAssets replaces this list, so the worker gets the current one through addAssetList on
     * each check tick, not through its constructor argument.
     */
    private var assetNameList = ArrayList<String>()
    private var inBackground = true
    // True from restartDownload's cancel until the next fetch: the CANCELED states it brings are expected.
    @Volatile private var restarting = false

    private val fastFollowAssetList = listOf(
            FAST_FOLLOW_ASSET_PACK_0,
            FAST_FOLLOW_ASSET_PACK_1,
            FAST_FOLLOW_ASSET_PACK_2,
            FAST_FOLLOW_ASSET_PACK_3
    )

    /**
     * Starts as the background worker; restartDownload replaces it with a foreground one. Both
     * report error codes to onError.
     */
    private var worker: DownloadWorker = BackgroundDownloadWorker(assetPackManager, downloadAssetList, assetNameList, this::onError)


    init {
        // Dispatches each pack update by status; the catch logs any exception thrown by a handler
        // so it does not escape the listener.
        assetPackManager.registerListener { state ->
            try {
                when (state.status()) {
                    AssetPackStatus.CANCELED -> onCanceledState(state)
                    AssetPackStatus.PENDING -> onPendingState(state)
                    AssetPackStatus.DOWNLOADING -> onDownloadingState(state)
                    AssetPackStatus.FAILED -> onFailedState(state)
                    AssetPackStatus.COMPLETED -> onCompleteState(state)
                    AssetPackStatus.TRANSFERRING -> onTransferringState(state)
                    AssetPackStatus.WAITING_FOR_WIFI -> onWaitingForWifiState(state)
                    AssetPackStatus.NOT_INSTALLED -> onNotInstalledState(state)
                    AssetPackStatus.UNKNOWN -> onUnknownState(state)
                }
            }catch (e: Exception){
                Log.e(LOG_TAG, "Dropped here", e)
            }
        }

        notification.icon = R.mipmap.dg_launcher
    }

    override fun onStart() {

    }

    override fun onStop() {

    }

    override fun onResume() {
        // Re-arms the one-time network toast each time the activity resumes.
        showNetworkError = true
    }

    fun checkAssets(): Boolean {

        // Holds all four names, present or not; the worker decides which ones need fetching.
        assetNameList = ArrayList()

        var ret = true

        fastFollowAssetList.forEach { assetName ->
            val assetLocation = assetPackManager.getPackLocation(assetName)
            if (assetLocation == null) {
                ret = false
            }
            assetNameList.add(assetName)
        }

        // Returns true only if every pack has a location. For example, if only pack2 is missing,
        // the result is false, the state is CHECK_PROCESS and the timer starts.
        if (ret) {
            currentServiceState = ServiceStates.COMPLETE
            onDownloadSkippedListener()
        } else {
            currentServiceState = ServiceStates.CHECK_PROCESS

            // Periodically drives the download state machine
            serviceInnerTimer.schedule(object : TimerTask() {
                override fun run() {
                    // Runs on the Timer thread, while pack updates come through the listener;
                    // restarting is @Volatile because it is read across these paths.
                    when (currentServiceState) {
                        ServiceStates.CHECK_PROCESS -> checkAssetsProcess()
                        ServiceStates.DOWNLOAD_START -> downloadAssetsStart()
                        ServiceStates.COMPLETE -> downloadAssetsComplete()
                        ServiceStates.RESTART -> restartDownload()
                        else -> {
                        }
                    }
                }
            }, TIMER_START_DELAY, TIMER_CHANGE_PERIOD)
        }

        return ret
    }

    /**
     * Joins the non-null assetsPath values of all known pack locations with ";", for example "a;b"
     * for two packs, or returns an empty string when there are none.
     */
    fun getAssetsPathList(): String {

        var ret = StringBuilder()
        val result = assetPackManager.packLocations

        for (entry in result.entries.iterator()) {
            val assetsPath = entry.value.assetsPath()
            if (assetsPath != null) {
                if (ret.isEmpty()){
                    ret = StringBuilder(assetsPath)
                } else {
                    ret.append(";").append(assetsPath)
                }
            }
        }

        return ret.toString()
    }

    fun onUIEnable() {
        // Takes effect only while the timer runs; the next tick then calls restartDownload.
        currentServiceState = ServiceStates.RESTART
        inBackground = false
        showNetworkError = true
    }

    val isCompleted: Boolean
        get() = currentServiceState == ServiceStates.COMPLETE

    private fun checkAssetsProcess() {

        // The state stays CHECK_PROCESS until lastStageListener fires, so each tick calls the
        // worker again; errors are ignored and retried on the next tick.
        worker.addAssetList(assetNameList)
        worker.checkAssetsProcess(
                lastStageListener = {
                            if (!downloadAssetList.isEmpty()) {
                                currentServiceState = ServiceStates.DOWNLOAD_START
                                onDownloadStartListener()
                            } else {
                                currentServiceState = ServiceStates.COMPLETE
                                onDownloadSkippedListener()
                            }},
                onErrorListener = { }
        )
    }

    private fun downloadAssetsStart() {

        // Set before the worker call so the next tick does not start a second download. On error,
        // the state goes back to DOWNLOAD_START, so the next tick retries.
        restarting = false
        // Ticks do nothing in DOWNLOAD_PROCESS, so progress after this point comes only from
        // listener events.
        currentServiceState = ServiceStates.DOWNLOAD_PROCESS

        worker.downloadAssetsStart(
                lastStageListener = {
                            notification.create(activity.getString(R.string.downloading_assets), activity.getString(R.string.downloading_assets_desc))
                            updateDownloadingStatus()},
                onErrorListener = { currentServiceState = ServiceStates.DOWNLOAD_START }
        )
    }

    private fun downloadAssetsComplete() {
        // Stops further ticks; the pack listener stays registered.
        serviceInnerTimer.cancel()
    }

    /**
     * The dialog is built on the service's activity. Pressing its button ends the process.
     */
    private fun showAlertAndExit(srMessage: String) {

        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Error")
        builder.setMessage(srMessage)
        builder.setNeutralButton("close") { _, _ ->
            Process.killProcess(Process.myPid())
            exitProcess(0)
        }

        builder.show()
    }

    private fun showWifiConfirmationDialog() {
        worker.showWifiConfirmationDialog(activity)
    }

    private fun updateDownloadingStatus() {
        // The notification gets the percentage truncated to an integer, while the listener gets
        // the full value; 42.7 becomes 42 in the notification and stays 42.7 for the listener.
        val percentDone = downloadAssetList.getDownloadedSizePercentage()
        Log.i(LOG_TAG, "PercentDone: " + String.format("%.2f", percentDone))

        notification.update(percentDone.toInt())

        onDownloadStateUpdateListener(percentDone)
    }

    private fun updateServiceState(newState: ServiceStates) {
        lastServiceState = currentServiceState
        currentServiceState = newState
    }

    /**
     * Cancels the listed packs before the worker swap, then returns to checking; the new worker
     * fetches them again.
     */
    private fun restartDownload() {
        Log.i(LOG_TAG, "Restart download")
        restarting = true
        // Cancels the packs that are already listed; the listener then delivers CANCELED states,
        // which are ignored while restarting is true.
        assetPackManager.cancel(downloadAssetList.getList())
        worker = ForegroundDownloadWorker(assetPackManager, downloadAssetList, assetNameList, this::onError)
        // The next tick repeats the check with the new worker, which fills the list and starts the
        // fetch again.
        currentServiceState = ServiceStates.CHECK_PROCESS
    }

    private fun onCanceledState(state: AssetPackState) {
        Log.i(LOG_TAG, "CANCELED: " + state.name())
        // Outside a restart, a cancel is treated as fatal.
        if (restarting) return
        onDownloadCanceledListener()
        showAlertAndExit("Download canceled")
    }

    private fun onCompleteState(state: AssetPackState) {

        Log.i(LOG_TAG,"COMPLETED: " + state.name())

        // Records this pack as done before recomputing the percentage, so the update includes it.
        downloadAssetList.onDownloadComplete(state)

        updateDownloadingStatus()

        // If packs remain, DOWNLOAD_START makes the next tick start the rest; when all are done,
        // COMPLETE makes the next tick cancel the timer.
        if (downloadAssetList.getDownloadComplete()) {
            currentServiceState = ServiceStates.COMPLETE
            notification.done(activity.getString(R.string.downloading_assets_complete))

            Log.i(LOG_TAG, "  ==> All Assets Download Completed!")
            onAllAssetsDownloadCompleteListener()
        } else {
            currentServiceState = ServiceStates.DOWNLOAD_START
            onOneAssetDownloadCompleteListener()
        }
    }

    private fun onDownloadingState(state: AssetPackState) {

        Log.i(LOG_TAG, "Download" + state.name() +" " + state.bytesDownloaded())
        // Stores this pack's progress so the overall percentage reflects it.
        downloadAssetList.updateState(state)

        updateDownloadingStatus()
    }

    private fun onFailedState(state: AssetPackState) {

        Log.i(LOG_TAG,"FAILED: " + state.name())
        Log.e(LOG_TAG, state.errorCode().toString())

        // The host is told before the dialog appears.
        onDownloadFailedListener()

        showAlertAndExit("Download failed")
    }

    private fun onNotInstalledState(state: AssetPackState) {

        Log.i(LOG_TAG,"NOT_INSTALLED: " + state.name())

        showAlertAndExit("The asset pack is not installed")
    }

    private fun onPendingState(state: AssetPackState) {

        // Logged only; the state does not change.
        Log.i(LOG_TAG,"Pending: " + state.name())
    }

    private fun onTransferringState(state: AssetPackState) {
        Log.i(LOG_TAG,"TRANSFERRING: " + state.name())
    }

    private fun onUnknownState(state: AssetPackState) {

        Log.i(LOG_TAG,"UNKNOWN: " + state.name())
        showAlertAndExit("Unknown error")
    }

    private fun onWaitingForWifiState(state: AssetPackState) {
        Log.i(LOG_TAG,"WAITING_FOR_WIFI: " + state.name())
        // The worker shows the Wi-Fi confirmation on the activity; the state stays unchanged.
        showWifiConfirmationDialog()
    }

    /**
     * Only NETWORK_ERROR shows the network toast, and only once until onResume or onUIEnable
     * allows it again. Other codes are just logged.
     */
    fun onError(errorCode: Int) {

        // Receives codes from either worker through the method reference given when it was built.
        Log.d(LOG_TAG, "Error code: $errorCode")
        if (errorCode == AssetPackErrorCode.NETWORK_ERROR && showNetworkError){
            showNetworkError = false
            helperFuncs.staticFields.showLongToast("Please connect the network to begin asset packs download")
        }
    }
}
