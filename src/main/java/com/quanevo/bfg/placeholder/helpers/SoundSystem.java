package com.quanevo.bfg.placeholder.helpers;

import com.quanevo.bfg.placeholder.GameCoreLib;

/**
 * Mutes and unmutes the engine's sound. While locked, mute and unmute do nothing.
 */
public class SoundSystem {
    private static boolean s_bLocked = false;

    public static void mute() {
        if (!s_bLocked) GameCoreLib.Sound_SetSoundMute(true);
    }

    public static void unmute() {
        if (!s_bLocked) GameCoreLib.Sound_SetSoundMute(false);
    }

    public static void lock() {
        s_bLocked = true;
    }

    public static void unlock() {
        s_bLocked = false;
    }
}
