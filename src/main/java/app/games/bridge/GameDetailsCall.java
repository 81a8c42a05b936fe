/*
 * Passes the achievement id and the completion source to GamesClient.unlockAchievement, so the
 * task finishes when GamesClient completes it; AchievementsClient.unlockImmediate uses it.
 */
package app.games.bridge;

import calls.RemoteCall;
import client.GamesClient;
import tasks.TaskCompletionSource;

public final class GameDetailsCall implements RemoteCall {

    public final String achievementId;

    public GameDetailsCall(String achievementId) {
        this.achievementId = achievementId;
    }

    @Override
    public final void accept(Object client, Object source) {
        ((GamesClient) client).unlockAchievement((TaskCompletionSource) source, this.achievementId);
    }
}
