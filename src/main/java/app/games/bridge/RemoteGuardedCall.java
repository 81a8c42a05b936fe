/*
 * Wraps another remote call so that a RemoteException or SecurityException fails the task via
 * setException rather than escaping; GamesApiClient.wrapInTask applies it before building the
 * TaskApiCall.
 */
package app.games.bridge;

import android.os.RemoteException;

import calls.RemoteCall;
import client.GamesClient;
import tasks.TaskCompletionSource;

public final class RemoteGuardedCall implements RemoteCall {

    public final RemoteCall call;

    public RemoteGuardedCall(RemoteCall call) {
        this.call = call;
    }

    @Override
    public final void accept(Object client, Object source) {
        try {
            this.call.accept((GamesClient) client, (TaskCompletionSource) source);
        } catch (RemoteException | SecurityException e) {
            ((TaskCompletionSource) source).setException(e);
        }
    }
}
