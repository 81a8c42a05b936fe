// Stand-in for the game-service library's client settings (ClientSettings): Builder carries the
// account a client acts for.
package com.google.android.gms.common.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class ClientSettings {

    public static final class Builder {
        public GoogleSignInAccount account;

        public Builder setAccount(GoogleSignInAccount account) {
            this.account = account;
            return this;
        }
    }
}
