/*
 * Forwards a leaderboard id, score and tag to GamesClient.submitScore. The completion source given
 * to accept is not used, matching LeaderboardsClient.submitScore returning nothing.
 */
package app.games.bridge;

import calls.RemoteCall;
import client.GamesClient;

public final class ScoreSubmitCall implements RemoteCall {

    public final String leaderboardId;
    public final long score;
    public final String scoreTag;

    public ScoreSubmitCall(String leaderboardId, long score, String scoreTag) {
        this.leaderboardId = leaderboardId;
        this.score = score;
        this.scoreTag = scoreTag;
    }

    @Override
    public final void accept(Object client, Object source) {
        ((GamesClient) client).submitScore(this.leaderboardId, this.score, this.scoreTag);
    }
}
