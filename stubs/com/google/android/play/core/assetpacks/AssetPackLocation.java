// Stand-in for Play Asset Delivery's AssetPackLocation: where an installed pack's assets are.
package com.google.android.play.core.assetpacks;

/**
 * The assets folder of an installed pack.
 */
public class AssetPackLocation {
    private final String assetsPath;

    public AssetPackLocation(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String assetsPath() {
        return assetsPath;
    }
}
