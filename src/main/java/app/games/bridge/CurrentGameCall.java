/*
 * Stateless call that completes the task synchronously with GamesClient.getAchievementsIntent's
 * result; AchievementsClient uses its INSTANCE.
 */
package app.games.bridge;

import calls.RemoteCall;
import client.GamesClient;
import tasks.TaskCompletionSource;

public final class CurrentGameCall implements RemoteCall {
    public static final RemoteCall INSTANCE = new CurrentGameCall();

    @Override
    public final void accept(Object client, Object source) {
        ((TaskCompletionSource) source).setResult(((GamesClient) client).getAchievementsIntent());
    }
}
