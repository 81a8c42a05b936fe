// Stand-in for the sign-in library's client. Silent sign-in signs in again the account chosen on
// the sign-in screen of the in-process game service, and fails when none was ever chosen; sign-out
// ends the signed-in session but keeps that account on the device. The sign-in screen is a plain
// intent: its result goes to SignInIntents.API.getResult.
package signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

import api.ApiException;
import client.GameService;
import tasks.Task;
import tasks.TaskCompletionSource;

public final class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SCOPES = "scopes";

    // Status code of a sign-in that needs the user
    public static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInOptions mOptions;

    public GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        GoogleSignInAccount account = GameService.get().signInChosenAccount();
        if (account != null) {
            source.setResult(account);
        } else {
            source.setException(new ApiException(new Status(SIGN_IN_REQUIRED, "Sign-in required")));
        }
        return source.getTask();
    }

    public Task<Void> signOut() {
        GameService.get().signOut();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /**
     * The sign-in screen's intent, with the scopes it asks the user to grant.
     */
    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : mOptions.getScopes()) {
            scopes.add(scope.getScopeUri());
        }
        return new Intent(ACTION_SIGN_IN).putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }
}
