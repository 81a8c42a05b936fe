// Stand-in for the games library's leaderboards client interface (app.games.bridge implements it).
package games;

import android.content.Intent;

import tasks.Task;

public interface Leaderboards {
    Task<AnnotatedData<LeaderboardScores.LoadScoresResult>> loadTopScores(String leaderboardId, int timeSpan, int collection, int maxResults);

    Task<AnnotatedData<LeaderboardScores.LoadScoresResult>> loadPlayerCenteredScores(String leaderboardId, int timeSpan, int collection, int maxResults);

    Task<Intent> getAllLeaderboardsIntent();

    void submitScore(String leaderboardId, long score, String scoreTag);
}
