// Stand-in for the Play Games Services v2 player, which is not served.
package com.google.android.gms.games;

/**
 * A signed-in player.
 */
public interface Player {
    String getPlayerId();
}
