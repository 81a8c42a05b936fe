/*
 * Carries the arguments of a top-scores load. When run, it passes them with the completion source
 * to GamesClient.loadTopScores, which completes the task. LeaderboardsClient.loadTopScores builds
 * it through loadLeaderboard with forceReload false.
 */
package app.games.bridge;

import calls.RemoteCall;
import client.GamesClient;
import tasks.TaskCompletionSource;

public final class FilteredLoadCall implements RemoteCall {

    public final String leaderboardId;
    public final int timeSpan;
    public final int collection;
    public final int maxResults;
    public final boolean forceReload;

    public FilteredLoadCall(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
        this.leaderboardId = leaderboardId;
        this.timeSpan = timeSpan;
        this.collection = collection;
        this.maxResults = maxResults;
        this.forceReload = forceReload;
    }

    @Override
    public final void accept(Object client, Object source) {
        ((GamesClient) client).loadTopScores((TaskCompletionSource) source, this.leaderboardId, this.timeSpan, this.collection, this.maxResults, this.forceReload);
    }
}
