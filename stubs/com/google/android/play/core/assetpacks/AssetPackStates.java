// Stand-in for Play Asset Delivery's AssetPackStates: the states of several packs by name.
package com.google.android.play.core.assetpacks;

import java.util.Map;

/**
 * The states of the packs a request asked about, keyed by pack name.
 */
public class AssetPackStates {
    private final Map<String, AssetPackState> packStates;

    public AssetPackStates(Map<String, AssetPackState> packStates) {
        this.packStates = packStates;
    }

    public Map<String, AssetPackState> packStates() {
        return packStates;
    }
}
