// Stands in for the store's licence server and its client: no server can be reached here, so
// every check is refused (the licence check stays in force).
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;

public class LicenseChecker
{
    /** Reason given with a refusal: the server knows no licence for this package and user. */
    public static final int NOT_LICENSED = 1;

    public interface Callback
    {
        void dontAllow(int reason);
    }

    private final Context mContext;

    public LicenseChecker(Context context)
    {
        mContext = context;
    }

    /**
     * The answer comes later on the main thread, as a server reply would.
     */
    public void checkAccess(final Callback callback)
    {
        new Handler(mContext.getMainLooper()).post(() -> callback.dontAllow(NOT_LICENSED));
    }
}
