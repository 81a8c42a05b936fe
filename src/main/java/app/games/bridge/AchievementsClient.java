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
    public final void unlock(String str) {
        // The task is dropped and GameIdCall passes no completion source, so the caller sees
        // neither a result nor an error.
        t(TaskFactory.toTask(new GameIdCall(str)));
    }

    @Override
    public final void reveal(String str) {
        t(TaskFactory.toTask(new AchievementRevealCall(str)));
    }

    @Override
    public final Task<Intent> getAchievementsIntent() {
        return r(TaskFactory.toTask(CurrentGameCall.INSTANCE));
    }

    @Override
    public final Task<Void> unlockImmediate(String str) {
        // Unlike unlock, this returns a task that the remote call completes.
        return t(TaskFactory.toTask(new GameDetailsCall(str)));
    }
}
