/*
 * Wraps another remote call so that a RemoteException or SecurityException it throws fails the
 * task through setException instead of propagating; other exceptions still propagate.
 * TaskFactory.toTask applies it.
 */
package app.games.bridge;

import android.os.RemoteException;

import calls.RemoteCall;
import client.GamesClient;
import tasks.TaskCompletionSource;

public final class GuardedCall implements RemoteCall {

    public final RemoteCall call;

    public GuardedCall(RemoteCall call) {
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
