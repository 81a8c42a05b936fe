// Stand-in for the game-service library's client settings: a_2 is the builder that carries the
// account a client acts for.
package com.google.android.gms.common.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class d_2 {

    public static final class a_2 {
        public GoogleSignInAccount account;

        public a_2 b(GoogleSignInAccount account) {
            this.account = account;
            return this;
        }
    }
}
