// Stand-in for Play Asset Delivery's AssetPackStateUpdateListener: told of each pack state change.
package com.google.android.play.core.assetpacks;

/**
 * Receives the new state of a pack whenever a fetch moves it on.
 */
public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
