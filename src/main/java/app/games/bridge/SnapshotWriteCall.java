package app.games.bridge;

import com.google.android.gms.games.snapshot.SnapshotContents;

import calls.RemoteCall;
import client.GamesClient;
import snapshots.MetadataChange;
import tasks.TaskCompletionSource;

/**
 * Used by SnapshotsClient.writeSnapshot. Forwards conflictId, snapshotId, change and contents, in
 * that order, to resolveSnapshotConflict with the completion source.
 */
public final class SnapshotWriteCall implements RemoteCall {

    public final String conflictId;
    public final String snapshotId;
    public final MetadataChange change;
    public final SnapshotContents contents;

    public SnapshotWriteCall(String str, String str2, MetadataChange change, SnapshotContents snapshotContents) {
        this.conflictId = str;
        this.snapshotId = str2;
        this.change = change;
        this.contents = snapshotContents;
    }

    @Override
    public final void accept(Object client, Object source) {
        String str = this.conflictId;
        String str2 = this.snapshotId;
        MetadataChange change = this.change;
        SnapshotContents snapshotContents = this.contents;
        ((GamesClient) client).resolveSnapshotConflict((TaskCompletionSource) source, str, str2, change, snapshotContents);
    }
}
