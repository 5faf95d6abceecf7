// Stand-in for Play Games Services v2's GamesSignInClient: authenticated only while a test player
// is set (PlayGames.setTestPlayer); server access then gives that player's auth code, else fails
// with ApiException 4 (sign-in required).
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.player != null));
    }

    public Task<AuthenticationResult> signIn() {
        // Only reports the current state, where Play Games would show its sign-in screen.
        return isAuthenticated();
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (PlayGames.player == null) {
            return Tasks.forException(new ApiException(4));
        }
        return Tasks.forResult(PlayGames.serverAuthCode);
    }
}
