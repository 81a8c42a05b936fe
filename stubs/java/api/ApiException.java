// Stand-in for the game-service library's ApiException: a failed call with its status code.
package api;

import com.google.android.gms.common.api.Status;

public class ApiException extends Exception {

    private final Status mStatus;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        mStatus = status;
    }

    public int getStatusCode() {
        return mStatus.getStatusCode();
    }
}
