/*
 * Completes the task at once with GamesClient.getCurrentPlayerId(true); it has no state, so one
 * shared INSTANCE serves every call.
 */
package app.games.bridge;

import calls.RemoteCall;
import client.GamesClient;
import tasks.TaskCompletionSource;

public final class CurrentAccountCall implements RemoteCall {
    public static final RemoteCall INSTANCE = new CurrentAccountCall();

    @Override
    public final void accept(Object client, Object source) {
        ((TaskCompletionSource) source).setResult(((GamesClient) client).getCurrentPlayerId(true));
    }
}
