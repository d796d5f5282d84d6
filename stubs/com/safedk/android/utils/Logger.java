// Stand-in for SafeDK's logger (com.safedk.android.utils.Logger); the SafeDK SDK is not served
// here. Messages go to android.util.Log with tag "SafeDK".
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
