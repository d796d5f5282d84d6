// Stand-in for Play Asset Delivery's AssetPackErrorCode: the error codes a failed pack request carries.
package com.google.android.play.core.assetpacks.model;

/**
 * Error codes of asset pack requests, with the values the store's library uses.
 */
public final class AssetPackErrorCode {
    public static final int NETWORK_ERROR = -6;
    public static final int INTERNAL_ERROR = -100;

    private AssetPackErrorCode() {
    }
}
