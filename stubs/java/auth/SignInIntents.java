// Stand-in for the sign-in library's reader of the sign-in screen's result. The screen answers
// with the chosen account's name (AccountManager.KEY_ACCOUNT_NAME); that account becomes the one
// signed in to the in-process game service. No account (the user backed out) is a canceled
// sign-in.
package auth;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

import client.GameService;
import signin.GoogleSignInResult;

public final class SignInIntents {

    public static final SignInIntents API = new SignInIntents();

    // Status code of a sign-in the user canceled
    public static final int SIGN_IN_CANCELLED = 12501;

    public GoogleSignInResult getResult(Intent data) {
        String name = data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
        if (name == null || name.isEmpty()) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, null));
        }
        return new GoogleSignInResult(GameService.get().signIn(name), new Status(0, null));
    }
}
