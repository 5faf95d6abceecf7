// Stand-in for Play Games Services v2's PlayGames. No player is signed in unless a test calls
// setTestPlayer; the clients then report that player and hand out its server auth code.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    static Player player;
    static String serverAuthCode;

    private PlayGames() {
    }

    /** Test hook: the signed-in player and the server auth code it grants; a null name means none. */
    public static void setTestPlayer(String displayName, String authCode) {
        player = displayName == null ? null : new Player(displayName);
        serverAuthCode = authCode;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
