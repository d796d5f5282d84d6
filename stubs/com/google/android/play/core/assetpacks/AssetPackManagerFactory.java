// Stand-in for Play Asset Delivery's AssetPackManagerFactory: hands out an AssetPackManager.
package com.google.android.play.core.assetpacks;

import android.content.Context;

/**
 * Builds the AssetPackManager for an app.
 */
public final class AssetPackManagerFactory {
    private AssetPackManagerFactory() {
    }

    public static AssetPackManager getInstance(Context context) {
        return new AssetPackManager(context.getApplicationContext());
    }
}
