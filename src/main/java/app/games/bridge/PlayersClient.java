/*
 * Exposes current-player lookups. Each stateless call instance is wrapped by TaskFactory.toTask,
 * so remote and security failures fail the task, and is then sent down the read path.
 */
package app.games.bridge;

import android.app.Activity;

import com.google.android.gms.games.Player;

import games.GamesApi;
import games.Players;
import tasks.Task;

public final class PlayersClient extends GamesApiClient implements Players {
    public PlayersClient(Activity activity, GamesApi.Options options) {
        super(activity, options);
    }

    /**
     * The task carries whatever GamesClient.getCurrentPlayer returns.
     */
    @Override
    public final Task<Player> getCurrentPlayer() {
        return doRead(TaskFactory.toTask(CurrentPlayerCall.INSTANCE));
    }

    @Override
    public final Task<String> getCurrentPlayerId() {
        // CurrentAccountCall passes true to getCurrentPlayerId. Both methods hand the wrapped call
        // to doRead.
        return doRead(TaskFactory.toTask(CurrentAccountCall.INSTANCE));
    }
}
