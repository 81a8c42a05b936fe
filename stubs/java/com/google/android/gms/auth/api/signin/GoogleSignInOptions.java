// Stand-in for the sign-in library's options: the scopes a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignInOptions {

    /**
     * Holds no scopes in this stub, whereas the library's games default already requests the
     * games-lite scope.
     */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(new LinkedHashSet<Scope>());

    private final Set<Scope> mScopes;

    private GoogleSignInOptions(Set<Scope> scopes) {
        mScopes = scopes;
    }

    public Set<Scope> getScopes() {
        return mScopes;
    }

    public static final class Builder {
        private final Set<Scope> mScopes;

        public Builder(GoogleSignInOptions options) {
            mScopes = new LinkedHashSet<>(options.mScopes);
        }

        public Builder requestScopes(Scope scope) {
            mScopes.add(scope);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(mScopes));
        }
    }
}
