/*
 * Picks one asset-delivery backend from the GameAssetsProvider type at construction and routes
 * lifecycle events, asset checks and path lookups to it. The GOOGLE type gets a
 * GooglePlayObbDownloaderClient that receives onStart, onResume and onStop. The
 * GOOGLE_PLAY_ASSET_DELIVERY type gets a PlayAssetDeliveryService whose callbacks are forwarded to
 * the public listener properties. Callers assign listeners, call startProcess to begin fetching,
 * then call checkAssets to see whether delivery has finished. Types without a backend fall through
 * to empty branches.
 */
package com.quanevo.bfg.placeholder.resources

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.util.Log
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.billing.ActivityObserver
import com.quanevo.bfg.placeholder.resources.googlePlayObb.GooglePlayObbDownloaderClient
import com.quanevo.bfg.placeholder.resources.playAssetDelivery.PlayAssetDeliveryService

class GameAssetsManager(activity: Activity) : ActivityObserver() {
    private val LOG_TAG = this::class.java.simpleName
    /**
     * Read once at construction, and most branches below switch on this cached value instead of
     * asking the provider again.
     */
    private val providerType = GameAssetsProvider.getType()
    /**
     * At most one of these two is created in init, and both stay null for other types, which turns
     * the ?. calls below into no-ops.
     */
    private var mObbDownloader: GooglePlayObbDownloaderClient? = null
    private var mPlayAssetDeliveryService: PlayAssetDeliveryService? = null

    /**
     * Listeners are looked up only when the backend fires, so they can be assigned after
     * construction; in this code only the Play Asset Delivery branch invokes them.
     */
    var onDownloadStartListener: (() -> Unit)? = null
    var onDownloadStateUpdateListener: ((Double) -> Unit)? = null
    var onOneAssetDownloadCompleteListener: (() -> Unit)? = null
    var onAllAssetsDownloadCompleteListener: (() -> Unit)? = null
    var onDownloadCanceledListener: (() -> Unit)? = null
    var onDownloadSkippedListener: (() -> Unit)? = null
    var onDownloadFailedListener: (() -> Unit)? = null

    private var assetDownloadProgress = 0.0
    private var assetsObtained = false

    init {
        when(providerType) {
            GameAssetsProvider.Types.GOOGLE -> {
                mObbDownloader = GooglePlayObbDownloaderClient()
            }
            GameAssetsProvider.Types.GOOGLE_PLAY_ASSET_DELIVERY -> {
                // Each lambda reads the current listener property at call time instead of
                // capturing it now, because every listener is still null during init.
                mPlayAssetDeliveryService = PlayAssetDeliveryService(activity,
                        onDownloadStartListener = { onDownloadStartListener?.invoke() },
                        onDownloadStateUpdateListener = {
                            onDownloadStateUpdateListener?.invoke(it)
                            assetDownloadProgress = it
                        },
                        onAllAssetsDownloadCompleteListener = {
                            assetsObtained = true
                            onAllAssetsDownloadCompleteListener?.invoke()
                        },
                        onOneAssetDownloadCompleteListener = { onOneAssetDownloadCompleteListener?.invoke() },
                        onDownloadFailedListener = { onDownloadFailedListener?.invoke() },
                        onDownloadCanceledListener = { onDownloadCanceledListener?.invoke() },
                        onDownloadSkippedListener = { onDownloadSkippedListener?.invoke() })
            }
            else -> {
            }
        }
    }

    /**
     * Lifecycle events reach only the OBB downloader; the Play Asset Delivery service gets no
     * lifecycle calls from here.
     */
    override fun onStart() {
        mObbDownloader?.onStart()
    }

    override fun onCreate() {

    }

    override fun onResume() {
        mObbDownloader?.onResume()
    }

    override fun onDestroy() {
    }

    override fun onNewIntent(intent: Intent?) {
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onStop() {
        mObbDownloader?.onStop()
    }

    override fun onPause() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (GameAssetsProvider.isGoogle()) {
        }
    }


    /**
     * Returns true only for Play Asset Delivery when the service reports isCompleted, and false
     * for every other type. When showUI is true, the service UI is enabled first, as onUIEnable
     * does.
     */
    fun checkAssets(showUI: Boolean): Boolean {
        var result = false

        when (providerType) {
            GameAssetsProvider.Types.GOOGLE_PLAY_ASSET_DELIVERY -> {
                if (showUI)
                    mPlayAssetDeliveryService?.onUIEnable()
                result = mPlayAssetDeliveryService?.isCompleted == true
            }
            else -> {
            }
        }
        return result
    }

    fun onUIEnable() {
        when (providerType) {

            GameAssetsProvider.Types.GOOGLE_PLAY_ASSET_DELIVERY -> {
                mPlayAssetDeliveryService?.onUIEnable()
            }
            else -> {
            }
        }
    }

    /**
     * For GOOGLE this calls the downloader's onCreate, for Play Asset Delivery it runs the
     * service's asset check, and other types only log the type.
     */
    fun startProcess() {
        Log.v(LOG_TAG, "GameAssetsProvider type: ${GameAssetsProvider.getTypeString()}")
        when (providerType) {
            GameAssetsProvider.Types.GOOGLE -> {
                mObbDownloader?.onCreate()
            }

            GameAssetsProvider.Types.GOOGLE_PLAY_ASSET_DELIVERY -> {
                mPlayAssetDeliveryService?.checkAssets()
            }
            else -> {
            }
        }
    }

    /**
     * Worked example: package a.b gives main.26.a.b.obb, or main_26_a_b.jet when the type is
     * INTERNAL_APK. If NameNotFoundException is caught, the result stays an empty string.
     */
    fun getMainObbFileName(): String {
        var result = ""
        try {
            val packageName = App.getApp().packageName
            var extension = ".obb"

            if (GameAssetsProvider.isInternalApk())
                extension = ".jet"

            result = "main.26.$packageName"
            // The dots are replaced before the extension is appended, so the extension keeps its
            // dot.
            if (GameAssetsProvider.isInternalApk()) result = result.replace('.', '_')
            result = "$result$extension"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return result
    }

    fun getExternalResourcesPathMainObb(): String {
        return when (providerType) {
            GameAssetsProvider.Types.GOOGLE, GameAssetsProvider.Types.EXTERNAL -> {

                val mainObbFileName = getMainObbFileName()
                val dir = Environment.getExternalStorageDirectory().toString()
                val obbPath = "$dir/android/obb/"
                obbPath + App.getApp().packageName + "/" + mainObbFileName
            }

            GameAssetsProvider.Types.GOOGLE_PLAY_ASSET_DELIVERY -> {
                mPlayAssetDeliveryService?.getAssetsPathList() ?: ""
            }
            GameAssetsProvider.Types.INTERNAL_APK -> {
                getMainObbFileName()
            }
            GameAssetsProvider.Types.UNKNOWN, GameAssetsProvider.Types.INTERNAL_APK_LIBZIP -> {
                ""
            }
        }
    }
}
