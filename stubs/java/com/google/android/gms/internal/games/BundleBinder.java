// Stand-in for the game-service library's parcelled bundle-and-binder pair that
// BundleBinderCreator reads.
package com.google.android.gms.internal.games;

import android.os.Bundle;
import android.os.IBinder;

public final class BundleBinder {

    public final Bundle bundle;
    public final IBinder binder;

    public BundleBinder(Bundle bundle, IBinder binder) {
        this.bundle = bundle;
        this.binder = binder;
    }
}
