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
     * Arguments map in order to FilteredLoadCall's timeSpan, collection and maxResults.
     */
    public final Task<AnnotatedData<LeaderboardScores.LoadScoresResult>> loadLeaderboard(String str, int i, int i2, int i3, boolean z) {
        return doRead(new FilteredLoadCall(str, i, i2, i3, z));
    }

    public final Task<AnnotatedData<LeaderboardScores.LoadScoresResult>> loadLeaderboardPage(String str, int i, int i2, int i3, boolean z) {
        return doRead(new ProfileLoadCall(str, i, i2, i3, z));
    }

    @Override
    public final Task<Intent> getAllLeaderboardsIntent() {
        return doRead(CurrentPlayerLookup.INSTANCE);
    }

    /**
     * The returned task is discarded, so submission errors never reach the caller.
     */
    @Override
    public final void submitScore(String str, long j, String str2) {
        doWrite(new ScoreSubmitCall(str, j, str2));
    }

    @Override
    public final Task<AnnotatedData<LeaderboardScores.LoadScoresResult>> loadTopScores(String str, int i, int i2, int i3) {
        // Always passes forceReload as false.
        return loadLeaderboard(str, i, i2, i3, false);
    }

    @Override
    public final Task<AnnotatedData<LeaderboardScores.LoadScoresResult>> loadPlayerCenteredScores(String str, int i, int i2, int i3) {
        // Goes through ProfileLoadCall, again with forceReload false.
        return loadLeaderboardPage(str, i, i2, i3, false);
    }
}
