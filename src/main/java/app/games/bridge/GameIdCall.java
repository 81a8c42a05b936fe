/*
 * Carries an achievement id to GamesClient.unlockAchievement for AchievementsClient.unlock; the
 * completion source given to accept is ignored, so its task is not completed here.
 */
package app.games.bridge;

import calls.RemoteCall;
import client.GamesClient;

public final class GameIdCall implements RemoteCall {

    public final String achievementId;

    public GameIdCall(String achievementId) {
        this.achievementId = achievementId;
    }

    @Override
    public final void accept(Object client, Object source) {
        // Fire-and-forget: no completion source is handed over
        ((GamesClient) client).unlockAchievement(null, this.achievementId);
    }
}
