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

    public final Task<Snapshots.DataOrConflict<Snapshot>> writeSnapshot(String str, String str2, MetadataChange change, SnapshotContents snapshotContents) {
        return doWrite(new SnapshotWriteCall(str, str2, change, snapshotContents));
    }

    @Override
    public final Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, MetadataChange change) {
        return doWrite(new SnapshotCommitCall(snapshot, change));
    }

    @Override
    public final Task<Intent> getSelectSnapshotIntent(String str, boolean z, boolean z2, int i) {
        return doRead(new SnapshotLoadCall(str, z, z2, i));
    }

    @Override
    public final Task<Snapshots.DataOrConflict<Snapshot>> resolveConflict(String str, Snapshot snapshot) {
        // Rewrites the snapshot using its own contents and a change built from its current
        // metadata. metadata.s1() is passed as the second id.
        SnapshotMetadata metadata = snapshot.getMetadata();
        MetadataChange change = new MetadataChange.Builder().fromMetadata(metadata).build();
        return writeSnapshot(str, metadata.s1(), change, snapshot.getSnapshotContents());
    }

    @Override
    public final Task<Snapshots.DataOrConflict<Snapshot>> open(String str, boolean z, int i) {
        // Uses doWrite. getSelectSnapshotIntent is the only snapshot call here that uses doRead.
        return doWrite(new SnapshotListCall(str, z, i));
    }
}
