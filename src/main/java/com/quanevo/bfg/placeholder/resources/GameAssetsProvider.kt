/*
 * Lists the ways game assets can be supplied and reports the active one through static helpers,
 * which @JvmStatic also exposes as Java static methods.
 */
package com.quanevo.bfg.placeholder.resources

class GameAssetsProvider {
    enum class Types {
        UNKNOWN,
        EXTERNAL,
        INTERNAL_APK,
        INTERNAL_APK_LIBZIP,
        GOOGLE,
        GOOGLE_PLAY_ASSET_DELIVERY
    }

    companion object {
        @JvmStatic
        fun getType(): Types {
            // valueOf would throw IllegalArgumentException for a name not in Types. The fixed
            // string makes this INTERNAL_APK, so isInternalApk is true and the other checks are
            // false.
            return Types.valueOf(getTypeString())
        }

        @JvmStatic
        fun getTypeString(): String = "INTERNAL_APK"

        @JvmStatic
        fun isInternalApk(): Boolean {
            return getType() == Types.INTERNAL_APK
        }

        @JvmStatic
        fun isInternalApkLibZip(): Boolean {
            return getType() == Types.INTERNAL_APK_LIBZIP
        }

        @JvmStatic
        fun isGoogle(): Boolean {
            return getType() == Types.GOOGLE
        }

        @JvmStatic
        fun isGooglePlayAssetDelivery(): Boolean {
            return getType() == Types.GOOGLE_PLAY_ASSET_DELIVERY
        }

    }
}
