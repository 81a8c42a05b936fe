// Stand-in for the games library's SnapshotMetadataChange, the name the cloud-save code builds a
// change under: a snapshots.MetadataChange.
package snapshot;

import android.graphics.Bitmap;

import snapshots.MetadataChange;

/**
 * Builds a metadata change only through its builder, since the constructor is private; fields not
 * set stay null.
 */
public final class SnapshotMetadataChange extends MetadataChange {

    private SnapshotMetadataChange(String description, Long playedTimeMillis, Bitmap coverImage) {
        super(description, playedTimeMillis, coverImage);
    }

    public static final class Builder {
        private String mDescription;
        private Long mPlayedTimeMillis;
        private Bitmap mCoverImage;

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            mPlayedTimeMillis = playedTimeMillis;
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage) {
            mCoverImage = coverImage;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(mDescription, mPlayedTimeMillis, mCoverImage);
        }
    }
}
