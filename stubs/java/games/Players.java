// Stand-in for the games library's players client interface (app.games.bridge implements it).
package games;

import com.google.android.gms.games.Player;

import tasks.Task;

public interface Players {
    Task<Player> getCurrentPlayer();

    Task<String> getCurrentPlayerId();
}
