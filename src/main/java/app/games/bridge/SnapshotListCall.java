/*
 * Carries a snapshot name, the create-if-not-found flag and a conflict policy, with the completion
 * source, to GamesClient.openSnapshot; SnapshotsClient.open builds it and sends it down the write
 * path.
 */
package app.games.bridge;

import calls.RemoteCall;
import client.GamesClient;
import tasks.TaskCompletionSource;

public final class SnapshotListCall implements RemoteCall {

    public final String name;
    public final boolean createIfNotFound;
    public final int conflictPolicy;

    public SnapshotListCall(String name, boolean createIfNotFound, int conflictPolicy) {
        this.name = name;
        this.createIfNotFound = createIfNotFound;
        this.conflictPolicy = conflictPolicy;
    }

    @Override
    public final void accept(Object client, Object source) {
        ((GamesClient) client).openSnapshot((TaskCompletionSource) source, this.name, this.createIfNotFound, this.conflictPolicy);
    }
}
