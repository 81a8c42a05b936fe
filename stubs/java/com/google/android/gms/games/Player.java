// Stand-in for the games library's Player: a player of the in-process game service, with the
// content URIs of its images (ImageManager loads them).
package com.google.android.gms.games;

import android.net.Uri;

public final class Player {

    private final String mPlayerId;
    private final String mDisplayName;
    private final Uri mIconImageUri;
    private final Uri mHiResImageUri;

    public Player(String playerId, String displayName, Uri iconImageUri, Uri hiResImageUri) {
        mPlayerId = playerId;
        mDisplayName = displayName;
        mIconImageUri = iconImageUri;
        mHiResImageUri = hiResImageUri;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean hasIconImage() {
        return mIconImageUri != null;
    }

    public Uri getIconImageUri() {
        return mIconImageUri;
    }

    public boolean hasHiResImage() {
        return mHiResImageUri != null;
    }

    public Uri getHiResImageUri() {
        return mHiResImageUri;
    }

    @Override
    public String toString() {
        return "Player{" + mPlayerId + ", " + mDisplayName + "}";
    }
}
