// Stand-in for the games library's snapshot metadata change: what a commit changes in a saved
// game's metadata (null leaves a field as it is). snapshot.SnapshotMetadataChange is the same
// change under the name the cloud-save code uses, so it is a subtype.
package snapshots;

import android.graphics.Bitmap;

import com.google.android.gms.games.snapshot.SnapshotMetadata;

public class MetadataChange {

    private final String mDescription;
    private final Long mPlayedTimeMillis;
    private final Bitmap mCoverImage;

    protected MetadataChange(String description, Long playedTimeMillis, Bitmap coverImage) {
        mDescription = description;
        mPlayedTimeMillis = playedTimeMillis;
        mCoverImage = coverImage;
    }

    public String getDescription() {
        return mDescription;
    }

    public Long getPlayedTimeMillis() {
        return mPlayedTimeMillis;
    }

    public Bitmap getCoverImage() {
        return mCoverImage;
    }

    public static final class Builder {
        private String mDescription;
        private Long mPlayedTimeMillis;

        public Builder fromMetadata(SnapshotMetadata metadata) {
            mDescription = metadata.getDescription();
            mPlayedTimeMillis = metadata.getPlayedTime();
            return this;
        }

        public MetadataChange build() {
            return new MetadataChange(mDescription, mPlayedTimeMillis, null);
        }
    }
}
