package app.games.bridge;

import calls.RemoteCall;
import client.GamesClient;
import tasks.TaskCompletionSource;

/**
 * Used by AchievementsClient.reveal. Passes the completion source so the task can finish.
 */
public final class AchievementRevealCall implements RemoteCall {

    public final String achievementId;

    public AchievementRevealCall(String achievementId) {
        this.achievementId = achievementId;
    }

    @Override
    public final void accept(Object client, Object source) {
        ((GamesClient) client).revealAchievement((TaskCompletionSource) source, this.achievementId);
    }
}
