// Stand-in for Play Asset Delivery's AssetPackException: a failed pack request with its error code.
package com.google.android.play.core.assetpacks;

/**
 * Thrown when an asset pack request fails; carries the request's error code.
 */
public class AssetPackException extends RuntimeException {
    private final int errorCode;

    public AssetPackException(int errorCode) {
        super("Asset pack error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
