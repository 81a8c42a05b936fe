// Stand-in for Play services' availability check: the in-process game service is always there, so
// it answers 0 (available). Only test code may set another answer (sStatus).
package common;

import android.content.Context;

public class GoogleApiAvailability {

    public static int sStatus = 0;

    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return sStatus;
    }
}
