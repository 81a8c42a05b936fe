/*
 * Exposes saved-game operations by turning each into a remote call and handing it to
 * GamesApiClient's doRead or doWrite. Only getSelectSnapshotIntent uses the read path; open,
 * commitAndClose, writeSnapshot and resolveConflict all go through doWrite. resolveConflict builds
 * on writeSnapshot, so both end in GamesClient.resolveSnapshotConflict.
 */
package app.games.bridge;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import games.GamesApi;
import games.Snapshots;
import snapshots.MetadataChange;
import tasks.Task;

public final class SnapshotsClient extends GamesApiClient implements Snapshots {
    public SnapshotsClient(Activity activity, GamesApi.Options options) {
        super(activity, options);
    }

    /**
     * Public entry that resolveConflict also uses; the conflict id and snapshot id pass through
     * unchanged.
     */
    public final Task<Snapshots.DataOrConflict<Snapshot>> writeSnapshot(String conflictId, String snapshotId, MetadataChange change, SnapshotContents contents) {
        return doWrite(new SnapshotWriteCall(conflictId, snapshotId, change, contents));
    }

    @Override
    public final Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, MetadataChange change) {
        return doWrite(new SnapshotCommitCall(snapshot, change));
    }

    @Override
    public final Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return doRead(new SnapshotLoadCall(title, allowAddButton, allowDelete, maxSnapshots));
    }

    @Override
    public final Task<Snapshots.DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        // Rewrites the snapshot using its own contents and a change built from its current
        // metadata. Its snapshot id is passed as the second id.
        SnapshotMetadata metadata = snapshot.getMetadata();
        MetadataChange change = new MetadataChange.Builder().fromMetadata(metadata).build();
        return writeSnapshot(conflictId, metadata.getSnapshotId(), change, snapshot.getSnapshotContents());
    }

    /**
     * createIfNotFound and conflictPolicy are forwarded unchanged to GamesClient.openSnapshot.
     */
    @Override
    public final Task<Snapshots.DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        return doWrite(new SnapshotListCall(name, createIfNotFound, conflictPolicy));
    }
}
