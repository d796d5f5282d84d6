// Stand-in for the Play Games Services v2 client factory, which is not served.
package com.google.android.gms.games;

import android.app.Activity;

/**
 * Hands out the stand-in sign-in and players clients for an activity.
 */
public final class PlayGames {
    private PlayGames() {}

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }
}
