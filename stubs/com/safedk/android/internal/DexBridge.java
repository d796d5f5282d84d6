// Stand-in for SafeDK's bridge (com.safedk.android.internal.DexBridge); the SafeDK SDK is not
// served here.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {

    public static void appClassOnCreateBefore(Application application) {
        // SafeDK would start its ad monitoring here; without SafeDK there is nothing to start.
    }
}
