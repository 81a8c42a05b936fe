// Stand-in for the games library's API description: the options a games client is built with.
package games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;

public final class GamesApi {

    public static final Api<Options> API = new Api<>("Games.API");

    public static final class Options {
        public final GoogleSignInAccount account;

        public Options(GoogleSignInAccount account) {
            this.account = account;
        }
    }
}
