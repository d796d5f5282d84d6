// Stand-in for the Play Core KTX extensions: suspend forms of AssetPackManager's Task calls.
package com.google.android.play.core.ktx

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.assetpacks.AssetPackManager
import com.google.android.play.core.assetpacks.AssetPackStates
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun AssetPackManager.requestPackStates(packs: List<String>): AssetPackStates = getPackStates(packs).await()

suspend fun AssetPackManager.requestFetch(packs: List<String>): AssetPackStates = fetch(packs).await()

suspend fun AssetPackManager.requestCellularDataConfirmation(activity: Activity): Int =
    showCellularDataConfirmation(activity).await()

/**
 * Suspends until the task ends; a failed task throws its exception, a cancelled one
 * CancellationException.
 */
private suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { cont ->
    addOnCompleteListener { task ->
        if (task.isSuccessful) {
            cont.resume(task.result)
        } else {
            cont.resumeWithException(task.exception ?: CancellationException("Task cancelled"))
        }
    }
}
