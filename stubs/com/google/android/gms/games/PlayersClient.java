// Stand-in for the Play Games Services v2 players client, which is not served.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * The current player is one local player. Its id is a random UUID made on first use and kept in
 * the "play_games" preferences, so it stays the same across launches.
 */
public class PlayersClient {
    private final Activity activity;

    PlayersClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Player> getCurrentPlayer() {
        SharedPreferences prefs = activity.getSharedPreferences("play_games", Context.MODE_PRIVATE);
        String playerId = prefs.getString("player_id", null);
        if (playerId == null) {
            playerId = UUID.randomUUID().toString();
            prefs.edit().putString("player_id", playerId).apply();
        }
        final String id = playerId;
        return Tasks.<Player>forResult(() -> id);
    }
}
