/*
 * Keeps a name-keyed map of AssetObject entries that workers fill from pack states and then query
 * for what to fetch next and for overall progress. Entries enter through add or plus. Later pack
 * states update them in place through updateState, updateStates and onDownloadComplete.
 * getFirstUndownloadedAsList, getDownloadComplete and getDownloadedSizePercentage read the result.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import com.google.android.play.core.assetpacks.AssetPackState

class DownloadAssetsList() {
    val assetList: MutableMap<String, AssetObject> = mutableMapOf()

    /**
     * Only entries with isNotObtained are taken. An entry already stored under the same name keeps
     * its identity and just copies status and sizes, so anyone holding the old object sees the
     * change.
     */
    fun add(assetObject: AssetObject) {
        if (assetObject.isNotObtained) {
            assetList[assetObject.name]?.let { obj ->
                obj.status = assetObject.status
                obj.downloadedSize = assetObject.downloadedSize
                obj.totalSize = assetObject.totalSize
            } ?: run {
                assetList[assetObject.name] = assetObject
            }
        }
    }

    /**
     * Merges the other map in with putAll, so entries with the same name are overwritten; it
     * returns Unit, not a new list.
     */
    operator fun plus(list: DownloadAssetsList) = assetList.putAll(list.getData())

    fun getData() = assetList
    fun getList() = assetList.keys.toList()

    /**
     * mutableMapOf keeps insertion order, so this returns the name of the earliest-added entry
     * still not obtained, as a one-element list, or an empty list.
     */
    fun getFirstUndownloadedAsList(): List<String> {
        for (i in assetList) {
            if (i.value.isNotObtained) {
                return listOf(i.key)
            }
        }
        return emptyList()
    }

    fun isEmpty() = assetList.isEmpty()
    fun isNotEmpty() = assetList.isNotEmpty()
    fun get(name: String) = assetList[name]

    fun updateState(state: AssetPackState) {
        assetList[state.name()]?.updateState(state)
    }

    fun updateStates(assetPackStates: Map<String, AssetPackState>) {
        assetPackStates.forEach { (pack, state) ->
            assetList[pack]?.updateState(state)
        }
    }

    fun onDownloadComplete(state: AssetPackState) {
        assetList[state.name()]?.onDownloadComplete(state)
    }

    /**
     * An empty map counts as complete, since a count of 0 equals a size of 0.
     */
    fun getDownloadComplete(): Boolean {
        var complete = 0

        assetList.forEach {
            if (it.value.isObtained)
                complete++
        }

        return (complete == assetList.size)
    }

    /**
     * Sums bytes over all entries, so 30 of 120 gives 25.0. With no entries or a zero total it
     * divides 0.0 by 0 and returns NaN.
     */
    fun getDownloadedSizePercentage(): Double {
        var nominator = 0L
        var denominator = 0L

        assetList.forEach {
            val value = it.value
            nominator += value.downloadedSize
            denominator += value.totalSize
        }

        return nominator * 100.0 / denominator
    }
}
