/*
 * Carries a conflict id, a snapshot id, a metadata change and contents to
 * GamesClient.resolveSnapshotConflict, along with the completion source that GamesClient
 * completes. SnapshotsClient.writeSnapshot builds it, and resolveConflict reaches it with values
 * taken from the snapshot itself.
 */
package app.games.bridge;

import com.google.android.gms.games.snapshot.SnapshotContents;

import calls.RemoteCall;
import client.GamesClient;
import snapshots.MetadataChange;
import tasks.TaskCompletionSource;

public final class SnapshotWriteCall implements RemoteCall {

    public final String conflictId;
    public final String snapshotId;
    public final MetadataChange change;
    public final SnapshotContents contents;

    public SnapshotWriteCall(String conflictId, String snapshotId, MetadataChange change, SnapshotContents contents) {
        this.conflictId = conflictId;
        this.snapshotId = snapshotId;
        this.change = change;
        this.contents = contents;
    }

    @Override
    public final void accept(Object client, Object source) {
        ((GamesClient) client).resolveSnapshotConflict((TaskCompletionSource) source, this.conflictId, this.snapshotId, this.change, this.contents);
    }
}
