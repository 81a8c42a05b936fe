// Stand-in for the games library's entry point to saved games: creates app.games.bridge's
// snapshots client for the account given.
package games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {

    public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
        return new app.games.bridge.SnapshotsClient(activity, new GamesApi.Options(account));
    }
}
