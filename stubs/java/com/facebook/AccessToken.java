// Stand-in for the Facebook SDK's AccessToken (the SDK can't be reached): the local user's token,
// its permissions and expiry; the current one is kept for the process.
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

public class AccessToken {

    private static AccessToken sCurrent;

    private final String mToken;
    private final Set<String> mPermissions;
    private final Date mExpires;

    public AccessToken(String token, Set<String> permissions, Date expires) {
        mToken = token;
        mPermissions = Collections.unmodifiableSet(permissions);
        mExpires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /** Tells every tracking AccessTokenTracker. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = sCurrent;
            sCurrent = token;
        }
        AccessTokenTracker.notifyChanged(old, token);
    }

    public boolean isExpired() {
        return new Date().after(mExpires);
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    public String getToken() {
        return mToken;
    }

    public Date getExpires() {
        return mExpires;
    }
}
