/*
 * Sends a snapshot and its metadata change, together with the completion source, to
 * GamesClient.commitSnapshot, which completes the task; SnapshotsClient.commitAndClose builds it
 * for the write path.
 */
package app.games.bridge;

import com.google.android.gms.games.snapshot.Snapshot;

import calls.RemoteCall;
import client.GamesClient;
import snapshots.MetadataChange;
import tasks.TaskCompletionSource;

public final class SnapshotCommitCall implements RemoteCall {

    public final Snapshot snapshot;
    public final MetadataChange change;

    public SnapshotCommitCall(Snapshot snapshot, MetadataChange change) {
        this.snapshot = snapshot;
        this.change = change;
    }

    @Override
    public final void accept(Object client, Object source) {
        ((GamesClient) client).commitSnapshot((TaskCompletionSource) source, this.snapshot, this.change);
    }
}
