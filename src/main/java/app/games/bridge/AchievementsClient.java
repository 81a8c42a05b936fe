/*
 * Exposes achievement operations: each wraps a remote call on GamesClient with TaskFactory.toTask
 * and hands it to the inherited write or read path. unlock and reveal return nothing, so their
 * tasks are dropped.
 */
package app.games.bridge;

import android.app.Activity;
import android.content.Intent;

import games.Achievements;
import games.GamesApi;
import tasks.Task;

public final class AchievementsClient extends GamesApiClient implements Achievements {
    public AchievementsClient(Activity activity, GamesApi.Options options) {
        super(activity, options);
    }

    @Override
    public final void unlock(String achievementId) {
        doWrite(TaskFactory.toTask(new GameIdCall(achievementId)));
    }

    @Override
    public final void reveal(String achievementId) {
        doWrite(TaskFactory.toTask(new AchievementRevealCall(achievementId)));
    }

    @Override
    public final Task<Intent> getAchievementsIntent() {
        return doRead(TaskFactory.toTask(CurrentGameCall.INSTANCE));
    }

    @Override
    public final Task<Void> unlockImmediate(String achievementId) {
        // GameDetailsCall passes the completion source on, so this task completes when GamesClient
        // completes it.
        return doWrite(TaskFactory.toTask(new GameDetailsCall(achievementId)));
    }
}
