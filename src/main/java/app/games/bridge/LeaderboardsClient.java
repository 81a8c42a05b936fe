/*
 * Exposes leaderboard operations by building one remote call per request and handing it to
 * GamesApiClient's doRead or doWrite, which wrap it in RemoteGuardedCall. Score loads go through
 * FilteredLoadCall or ProfileLoadCall; the interface methods pass forceReload false, while the
 * public five-argument variants let callers choose.
 */
package app.games.bridge;

import android.app.Activity;
import android.content.Intent;

import games.AnnotatedData;
import games.GamesApi;
import games.Leaderboards;
import games.LeaderboardScores;
import tasks.Task;

public final class LeaderboardsClient extends GamesApiClient implements Leaderboards {
    public LeaderboardsClient(Activity activity, GamesApi.Options options) {
        super(activity, options);
    }

    /**
     * Results come from GamesClient.loadTopScores, which completes the task through the source
     * that FilteredLoadCall passes.
     */
    public final Task<AnnotatedData<LeaderboardScores.LoadScoresResult>> loadLeaderboard(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
        return doRead(new FilteredLoadCall(leaderboardId, timeSpan, collection, maxResults, forceReload));
    }

    /**
     * Same arguments as loadLeaderboard, but ProfileLoadCall sends them to
     * GamesClient.loadPlayerCenteredScores.
     */
    public final Task<AnnotatedData<LeaderboardScores.LoadScoresResult>> loadLeaderboardPage(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
        return doRead(new ProfileLoadCall(leaderboardId, timeSpan, collection, maxResults, forceReload));
    }

    @Override
    public final Task<Intent> getAllLeaderboardsIntent() {
        return doRead(CurrentPlayerLookup.INSTANCE);
    }

    /**
     * The task from doWrite is dropped, and ScoreSubmitCall does not hand on its completion
     * source.
     */
    @Override
    public final void submitScore(String leaderboardId, long score, String scoreTag) {
        doWrite(new ScoreSubmitCall(leaderboardId, score, scoreTag));
    }

    @Override
    public final Task<AnnotatedData<LeaderboardScores.LoadScoresResult>> loadTopScores(String leaderboardId, int timeSpan, int collection, int maxResults) {
        return loadLeaderboard(leaderboardId, timeSpan, collection, maxResults, false);
    }

    @Override
    public final Task<AnnotatedData<LeaderboardScores.LoadScoresResult>> loadPlayerCenteredScores(String leaderboardId, int timeSpan, int collection, int maxResults) {
        return loadLeaderboardPage(leaderboardId, timeSpan, collection, maxResults, false);
    }
}
