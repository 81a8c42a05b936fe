// Stand-in for the games library's client factories: they create app.games.bridge's clients for
// the account given.
package games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import app.games.bridge.AchievementsClient;
import app.games.bridge.LeaderboardsClient;
import app.games.bridge.PlayersClient;

public final class GamesClients {

    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static Leaderboards leaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(activity, new GamesApi.Options(account));
    }

    public static Achievements achievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(activity, new GamesApi.Options(account));
    }

    public static Players playersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(activity, new GamesApi.Options(account));
    }
}
