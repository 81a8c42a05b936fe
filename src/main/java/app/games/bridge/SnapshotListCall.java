package app.games.bridge;

import calls.RemoteCall;
import client.GamesClient;
import tasks.TaskCompletionSource;

/**
 * Forwards name, createIfNotFound and conflictPolicy to openSnapshot together with the completion
 * source.
 */
public final class SnapshotListCall implements RemoteCall {

    public final String name;
    public final boolean createIfNotFound;
    public final int conflictPolicy;

    public SnapshotListCall(String str, boolean z, int i) {
        this.name = str;
        this.createIfNotFound = z;
        this.conflictPolicy = i;
    }

    @Override
    public final void accept(Object client, Object source) {
        String str = this.name;
        boolean z = this.createIfNotFound;
        int i = this.conflictPolicy;
        ((GamesClient) client).openSnapshot((TaskCompletionSource) source, str, z, i);
    }
}
