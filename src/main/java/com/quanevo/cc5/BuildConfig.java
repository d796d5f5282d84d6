package com.quanevo.cc5;

/**
 * Build settings of this app, as the Android build would generate them.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.quanevo.cc5";
    public static final boolean GOOGLE_PLAY_GAMES_SERVICES = true;
}
