// Stand-in for the sign-in library's account: the account the local player signed in with.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    private final String mEmail;

    public GoogleSignInAccount(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{" + mEmail + "}";
    }
}
