/*
 * Completes the task synchronously with the intent that GamesClient.getSelectSnapshotIntent
 * returns for the given title, add and delete flags and maximum count;
 * SnapshotsClient.getSelectSnapshotIntent builds it for the read path.
 */
package app.games.bridge;

import calls.RemoteCall;
import client.GamesClient;
import tasks.TaskCompletionSource;

public final class SnapshotLoadCall implements RemoteCall {

    public final String title;
    public final boolean allowAdd;
    public final boolean allowDelete;
    public final int maxSnapshots;

    public SnapshotLoadCall(String title, boolean allowAdd, boolean allowDelete, int maxSnapshots) {
        this.title = title;
        this.allowAdd = allowAdd;
        this.allowDelete = allowDelete;
        this.maxSnapshots = maxSnapshots;
    }

    @Override
    public final void accept(Object client, Object source) {
        ((TaskCompletionSource) source).setResult(((GamesClient) client).getSelectSnapshotIntent(this.title, this.allowAdd, this.allowDelete, this.maxSnapshots));
    }
}
