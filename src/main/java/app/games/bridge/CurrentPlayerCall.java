/*
 * Stateless call that completes the task synchronously with GamesClient.getCurrentPlayer's result;
 * PlayersClient.getCurrentPlayer uses its INSTANCE.
 */
package app.games.bridge;

import calls.RemoteCall;
import client.GamesClient;
import tasks.TaskCompletionSource;

public final class CurrentPlayerCall implements RemoteCall {
    public static final RemoteCall INSTANCE = new CurrentPlayerCall();

    @Override
    public final void accept(Object client, Object source) {
        ((TaskCompletionSource) source).setResult(((GamesClient) client).getCurrentPlayer());
    }
}
