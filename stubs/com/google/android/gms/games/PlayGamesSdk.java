// Stand-in for the Play Games Services v2 SDK entry point (com.google.android.gms:play-games-v2),
// which is not served. It only remembers that the SDK was initialised.
package com.google.android.gms.games;

import android.content.Context;

/**
 * Marks the SDK initialised; the stand-in sign-in client reports a signed-in player only after
 * this ran.
 */
public final class PlayGamesSdk {
    private static volatile boolean initialized;

    private PlayGamesSdk() {}

    public static void initialize(Context context) {
        initialized = true;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
