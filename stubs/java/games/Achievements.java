// Stand-in for the games library's achievements client interface (app.games.bridge implements it).
package games;

import android.content.Intent;

import tasks.Task;

public interface Achievements {
    void unlock(String id);

    void reveal(String id);

    Task<Void> unlockImmediate(String id);

    Task<Intent> getAchievementsIntent();
}
