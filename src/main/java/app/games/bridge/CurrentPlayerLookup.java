/*
 * Stateless call that completes the task synchronously with GamesClient.getAllLeaderboardsIntent's
 * result; LeaderboardsClient.getAllLeaderboardsIntent uses its INSTANCE.
 */
package app.games.bridge;

import calls.RemoteCall;
import client.GamesClient;
import tasks.TaskCompletionSource;

public final class CurrentPlayerLookup implements RemoteCall {
    public static final RemoteCall INSTANCE = new CurrentPlayerLookup();

    @Override
    public final void accept(Object client, Object source) {
        ((TaskCompletionSource) source).setResult(((GamesClient) client).getAllLeaderboardsIntent());
    }
}
