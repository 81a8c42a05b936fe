// Stand-in for the games library's leaderboard score results.
package games;

import leaderboard.LeaderboardScoreBuffer;

public final class LeaderboardScores {

    /**
     * Unlike the library's interface, carries no leaderboard, status or release().
     */
    public static final class LoadScoresResult {
        private final LeaderboardScoreBuffer mScores;

        public LoadScoresResult(LeaderboardScoreBuffer scores) {
            mScores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return mScores;
        }

        @Override
        public String toString() {
            return "LoadScoresResult{" + mScores.getCount() + " score(s)}";
        }
    }
}
