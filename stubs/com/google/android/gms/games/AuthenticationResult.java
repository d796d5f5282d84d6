// Stand-in for the Play Games Services v2 authentication result, which is not served.
package com.google.android.gms.games;

/**
 * Whether the player is signed in.
 */
public class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
