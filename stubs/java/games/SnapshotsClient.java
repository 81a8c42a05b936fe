// Stand-in for the games library's saved-games client interface. games.Snapshots, which
// app.games.bridge's SnapshotsClient implements, is the same interface under another name.
package games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import snapshots.MetadataChange;
import tasks.Task;

/**
 * Declares the saved-games calls as tasks: open yields a snapshot or a conflict, resolveConflict
 * settles a conflict by its id, and commitAndClose writes a snapshot with a metadata change.
 */
public interface SnapshotsClient {

    Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy);

    Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, MetadataChange change);

    Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot);

    Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots);

    /**
     * An opened snapshot, or the conflict that keeps it from opening.
     */
    final class DataOrConflict<T> {
        private final T mData;
        private final SnapshotConflict mConflict;

        public DataOrConflict(T data, SnapshotConflict conflict) {
            mData = data;
            mConflict = conflict;
        }

        public boolean isConflict() {
            return mConflict != null;
        }

        public T getData() {
            return mData;
        }

        public SnapshotConflict getConflict() {
            return mConflict;
        }
    }

    final class SnapshotConflict {
        private final String mConflictId;
        private final Snapshot mSnapshot;
        private final Snapshot mConflictingSnapshot;

        public SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            mConflictId = conflictId;
            mSnapshot = snapshot;
            mConflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return mConflictId;
        }

        public Snapshot getSnapshot() {
            return mSnapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return mConflictingSnapshot;
        }
    }
}
