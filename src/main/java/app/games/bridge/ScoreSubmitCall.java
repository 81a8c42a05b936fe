package app.games.bridge;

import calls.RemoteCall;
import client.GamesClient;

/**
 * The completion source is ignored, so this call never completes the task.
 */
public final class ScoreSubmitCall implements RemoteCall {

    public final String leaderboardId;
    public final long score;
    public final String scoreTag;

    public ScoreSubmitCall(String str, long j, String str2) {
        this.leaderboardId = str;
        this.score = j;
        this.scoreTag = str2;
    }

    @Override
    public final void accept(Object client, Object source) {
        ((GamesClient) client).submitScore(this.leaderboardId, this.score, this.scoreTag);
    }
}
