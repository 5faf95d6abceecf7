// Stand-in for Play Games Services v2's PlayersClient: the current player is the test player, if
// any.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        if (PlayGames.player == null) {
            return Tasks.forException(new ApiException(4));
        }
        return Tasks.forResult(PlayGames.player);
    }
}
