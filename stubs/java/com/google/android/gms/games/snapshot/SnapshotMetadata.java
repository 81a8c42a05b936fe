// Stand-in for the games library's SnapshotMetadata: what the service keeps about a saved game.
// Parcelable, as the saved-games screen hands it back in its result.
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The library declares SnapshotMetadata as an interface with more getters, such as the cover image
 * and owner; this stub is a final class holding only these five values.
 */
public final class SnapshotMetadata implements Parcelable {

    private final String mSnapshotId;
    private final String mUniqueName;
    private final String mDescription;
    private final long mPlayedTime;
    private final long mLastModifiedTimestamp;

    public SnapshotMetadata(String snapshotId, String uniqueName, String description, long playedTime, long lastModifiedTimestamp) {
        mSnapshotId = snapshotId;
        mUniqueName = uniqueName;
        mDescription = description;
        mPlayedTime = playedTime;
        mLastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getSnapshotId() {
        return mSnapshotId;
    }

    public String getUniqueName() {
        return mUniqueName;
    }

    public String getDescription() {
        return mDescription;
    }

    public long getPlayedTime() {
        return mPlayedTime;
    }

    public long getLastModifiedTimestamp() {
        return mLastModifiedTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSnapshotId);
        dest.writeString(mUniqueName);
        dest.writeString(mDescription);
        dest.writeLong(mPlayedTime);
        dest.writeLong(mLastModifiedTimestamp);
    }

    public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>() {
        @Override
        public SnapshotMetadata createFromParcel(Parcel in) {
            return new SnapshotMetadata(in.readString(), in.readString(), in.readString(), in.readLong(), in.readLong());
        }

        @Override
        public SnapshotMetadata[] newArray(int size) {
            return new SnapshotMetadata[size];
        }
    };
}
