// Stand-in for the Play Games Services v2 sign-in client, which is not served.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The local player counts as signed in once PlayGamesSdk.initialize ran.
 */
public class GamesSignInClient {
    GamesSignInClient() {}

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGamesSdk.isInitialized()));
    }
}
