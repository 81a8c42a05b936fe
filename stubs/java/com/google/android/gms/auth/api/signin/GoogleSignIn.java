// Stand-in for the sign-in library's entry point: clients for the in-process game service and the
// account signed in to it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import client.GameService;
import signin.GoogleSignInClient;

public final class GoogleSignIn {

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GameService.get().getSignedInAccount();
    }
}
