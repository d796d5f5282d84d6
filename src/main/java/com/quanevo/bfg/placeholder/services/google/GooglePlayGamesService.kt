package com.quanevo.bfg.placeholder.services.google

import android.app.Activity
import com.google.android.gms.games.PlayGames
import com.quanevo.bfg.placeholder.billing.ActivityObserver

/**
 * Play Games sign-in. On each start it checks whether the player is signed in and, if so, keeps
 * the player id and calls onSignedIn.
 */
class GooglePlayGamesService(private val activity: Activity,
                             private val onSignedIn: () -> Unit) : ActivityObserver() {

    @Volatile
    private var playerId: String? = null

    /**
     * Null until a signed-in player was found.
     */
    fun getPlayerId(): String? = playerId

    override fun onStart() {
        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnSuccessListener { result ->
            if (!result.isAuthenticated) return@addOnSuccessListener
            PlayGames.getPlayersClient(activity).currentPlayer.addOnSuccessListener { player ->
                playerId = player.playerId
                onSignedIn()
            }
        }
    }
}
