// Stand-in for the games library's LeaderboardScore: one ranked row of a leaderboard.
package leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

/**
 * One leaderboard row; its name and images come from the score holder.
 */
public final class LeaderboardScore {

    private final long mRank;
    private final long mRawScore;
    private final String mScoreTag;
    private final long mTimestampMillis;
    private final Player mScoreHolder;

    public LeaderboardScore(long rank, long rawScore, String scoreTag, long timestampMillis, Player scoreHolder) {
        mRank = rank;
        mRawScore = rawScore;
        mScoreTag = scoreTag;
        mTimestampMillis = timestampMillis;
        mScoreHolder = scoreHolder;
    }

    public String getDisplayRank() {
        return Long.toString(mRank);
    }

    public long getRawScore() {
        return mRawScore;
    }

    /**
     * Plain decimal here; the library formats it per the leaderboard.
     */
    public String getDisplayScore() {
        return Long.toString(mRawScore);
    }

    public String getScoreTag() {
        return mScoreTag;
    }

    public long getTimestampMillis() {
        return mTimestampMillis;
    }

    public Player getScoreHolder() {
        return mScoreHolder;
    }

    public String getDisplayName() {
        return mScoreHolder.getDisplayName();
    }

    public Uri getIconImageUri() {
        return mScoreHolder.getIconImageUri();
    }

    public Uri getHiResImageUri() {
        return mScoreHolder.getHiResImageUri();
    }
}
