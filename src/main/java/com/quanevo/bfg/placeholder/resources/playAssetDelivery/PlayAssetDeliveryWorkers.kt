/*
 * Groups two WorkManager Worker subclasses with the same doWork shape: each returns
 * Result.success(), and Result.failure() is returned only if building that result throws.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

class PlayAssetDeliveryWorkers {

    class CheckAssetsWorker(appContext: Context, workerParams: WorkerParameters): Worker(appContext, workerParams) {

        /**
         * WorkManager calls this on a background thread and uses the returned Result to decide
         * whether the work succeeded.
         */
        override fun doWork(): Result {

            var ret: Result

            try {
                ret = Result.success()
            } catch (e: Throwable) {
                ret = Result.failure()
            }

            return ret
        }
    }

    class  DownloadAssetsWorker(appContext: Context, workerParams: WorkerParameters): Worker(appContext, workerParams) {

        override fun doWork(): Result {

            var ret: Result

            try {
                ret = Result.success()
            } catch (e: Throwable) {
                ret = Result.failure()
            }

            return ret
        }
    }
}
