// Stand-in for the games library's score buffer: the rows of one leaderboard load.
package leaderboard;

import java.util.ArrayList;
import java.util.List;

public final class LeaderboardScoreBuffer {

    private final List<LeaderboardScore> mScores;

    public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        mScores = new ArrayList<>(scores);
    }

    public int getCount() {
        return mScores.size();
    }

    public LeaderboardScore get(int index) {
        return mScores.get(index);
    }
}
