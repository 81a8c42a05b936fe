/*
 * Carries the arguments of a player-centered score load. When run, it passes them with the
 * completion source to GamesClient.loadPlayerCenteredScores, which completes the task.
 * LeaderboardsClient.loadPlayerCenteredScores builds it through loadLeaderboardPage with
 * forceReload false.
 */
package app.games.bridge;

import calls.RemoteCall;
import client.GamesClient;
import tasks.TaskCompletionSource;

public final class ProfileLoadCall implements RemoteCall {

    public final String leaderboardId;
    public final int timeSpan;
    public final int collection;
    public final int maxResults;
    /**
     * Forwarded unchanged; only the public loadLeaderboardPage can set it true.
     */
    public final boolean forceReload;

    public ProfileLoadCall(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
        this.leaderboardId = leaderboardId;
        this.timeSpan = timeSpan;
        this.collection = collection;
        this.maxResults = maxResults;
        this.forceReload = forceReload;
    }

    @Override
    public final void accept(Object client, Object source) {
        ((GamesClient) client).loadPlayerCenteredScores((TaskCompletionSource) source, this.leaderboardId, this.timeSpan, this.collection, this.maxResults, this.forceReload);
    }
}
