// Stand-in for the game service itself: one in-process service with one state for the whole
// process, which every client (a new one on every call) reads and writes. It keeps the account
// signed in, the account the player chose on the sign-in screen (it stays on this device after
// sign-out, so a silent sign-in signs it in again), the players, achievements unlocked and
// revealed, leaderboard scores (ranked best per player) and saved games (bytes and metadata).
// Commits apply in order to this one state, so saved games never conflict. Player images are made
// by the service and served under content URIs.
package client;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import leaderboard.LeaderboardScore;
import snapshots.MetadataChange;

public final class GameService {

    public static final String IMAGE_AUTHORITY = "com.google.android.gms.games.background";

    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    // Leaderboard time spans
    public static final int TIME_SPAN_DAILY = 0;
    public static final int TIME_SPAN_WEEKLY = 1;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static final GameService sInstance = new GameService();

    private GoogleSignInAccount mAccount;
    private String mChosenAccountName;
    private final Map<String, Player> mPlayers = new HashMap<>();
    private final Map<String, Map<String, Integer>> mAchievements = new HashMap<>();
    // Every submission per leaderboard; ranks are made when scores are loaded
    private final Map<String, List<LeaderboardScore>> mScores = new LinkedHashMap<>();
    // Saved games per player, by unique name
    private final Map<String, Map<String, SavedGame>> mSavedGames = new HashMap<>();

    private static final class SavedGame {
        SnapshotMetadata metadata;
        byte[] bytes;
    }

    public static GameService get() {
        return sInstance;
    }

    // Sign-in

    public synchronized GoogleSignInAccount signIn(String accountName) {
        String playerId = "g" + Long.toUnsignedString(UUID.nameUUIDFromBytes(accountName.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits());
        if (!mPlayers.containsKey(accountName)) {
            int at = accountName.indexOf('@');
            mPlayers.put(accountName, new Player(playerId, at > 0 ? accountName.substring(0, at) : accountName,
                    imageUri(playerId, "icon"), imageUri(playerId, "hires")));
        }
        mChosenAccountName = accountName;
        mAccount = new GoogleSignInAccount(accountName);
        return mAccount;
    }

    /**
     * Signs in again the account last chosen on the sign-in screen; null when none was ever chosen.
     */
    public synchronized GoogleSignInAccount signInChosenAccount() {
        return mChosenAccountName != null ? signIn(mChosenAccountName) : null;
    }

    public synchronized void signOut() {
        mAccount = null;
    }

    public synchronized GoogleSignInAccount getSignedInAccount() {
        return mAccount;
    }

    /**
     * The player an account plays as. An account that is not the one signed in is refused.
     */
    public synchronized Player getPlayer(GoogleSignInAccount account) {
        if (account == null || mAccount == null || !mAccount.getEmail().equals(account.getEmail())) {
            throw new SecurityException("Not signed in");
        }
        return mPlayers.get(account.getEmail());
    }

    // Images

    private static Uri imageUri(String playerId, String kind) {
        return new Uri.Builder().scheme("content").authority(IMAGE_AUTHORITY).appendPath("images").appendPath(playerId).appendPath(kind).build();
    }

    /**
     * A player's image (a square in the player's colour), or null when the uri names none.
     */
    public synchronized Bitmap getImage(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (!IMAGE_AUTHORITY.equals(uri.getAuthority()) || path.size() != 3 || !"images".equals(path.get(0))) {
            return null;
        }
        for (Player player : mPlayers.values()) {
            if (player.getPlayerId().equals(path.get(1)) && (uri.equals(player.getIconImageUri()) || uri.equals(player.getHiResImageUri()))) {
                int size = "icon".equals(path.get(2)) ? 96 : 512;
                Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xFF000000 | player.getPlayerId().hashCode());
                return bitmap;
            }
        }
        return null;
    }

    // Achievements

    public synchronized void unlockAchievement(Player player, String id) {
        achievements(player).put(id, STATE_UNLOCKED);
    }

    /**
     * Reveals a hidden achievement; an unlocked one stays unlocked.
     */
    public synchronized void revealAchievement(Player player, String id) {
        achievements(player).putIfAbsent(id, STATE_REVEALED);
    }

    public synchronized ArrayList<String> getAchievements(Player player, int state) {
        ArrayList<String> ids = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : achievements(player).entrySet()) {
            if (entry.getValue() == state) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }

    private Map<String, Integer> achievements(Player player) {
        Map<String, Integer> states = mAchievements.get(player.getPlayerId());
        if (states == null) {
            states = new LinkedHashMap<>();
            mAchievements.put(player.getPlayerId(), states);
        }
        return states;
    }

    // Leaderboards

    public synchronized void submitScore(Player player, String leaderboardId, long score, String scoreTag) {
        List<LeaderboardScore> scores = mScores.get(leaderboardId);
        if (scores == null) {
            scores = new ArrayList<>();
            mScores.put(leaderboardId, scores);
        }
        scores.add(new LeaderboardScore(0, score, scoreTag, System.currentTimeMillis(), player));
    }

    public synchronized ArrayList<String> getLeaderboardIds() {
        return new ArrayList<>(mScores.keySet());
    }

    /**
     * The leaderboard's rows for the time span (daily, weekly, else all time): each player's best
     * score in it, highest first (the earlier of equal scores first), ranked from 1.
     */
    public synchronized List<LeaderboardScore> getRankedScores(String leaderboardId, int timeSpan) {
        long since = timeSpan == TIME_SPAN_DAILY ? System.currentTimeMillis() - DAY_MILLIS
                : timeSpan == TIME_SPAN_WEEKLY ? System.currentTimeMillis() - 7 * DAY_MILLIS : Long.MIN_VALUE;
        Map<String, LeaderboardScore> best = new HashMap<>();
        List<LeaderboardScore> scores = mScores.get(leaderboardId);
        if (scores != null) {
            for (LeaderboardScore score : scores) {
                LeaderboardScore current = best.get(score.getScoreHolder().getPlayerId());
                if (score.getTimestampMillis() >= since && (current == null || score.getRawScore() > current.getRawScore())) {
                    best.put(score.getScoreHolder().getPlayerId(), score);
                }
            }
        }
        List<LeaderboardScore> rows = new ArrayList<>(best.values());
        rows.sort((a, b) -> a.getRawScore() != b.getRawScore() ? Long.compare(b.getRawScore(), a.getRawScore())
                : Long.compare(a.getTimestampMillis(), b.getTimestampMillis()));
        for (int i = 0; i < rows.size(); i++) {
            LeaderboardScore row = rows.get(i);
            rows.set(i, new LeaderboardScore(i + 1, row.getRawScore(), row.getScoreTag(), row.getTimestampMillis(), row.getScoreHolder()));
        }
        return rows;
    }

    // Saved games

    /**
     * Opens a saved game by unique name, making an empty one when asked; null when there is none.
     */
    public synchronized Snapshot openSnapshot(Player player, String uniqueName, boolean createIfNotFound) {
        SavedGame game = savedGames(player).get(uniqueName);
        if (game == null) {
            if (!createIfNotFound) {
                return null;
            }
            game = new SavedGame();
            game.metadata = new SnapshotMetadata(UUID.randomUUID().toString(), uniqueName, null, 0, System.currentTimeMillis());
            game.bytes = new byte[0];
            savedGames(player).put(uniqueName, game);
        }
        return new Snapshot(game.metadata, new SnapshotContents(game.bytes));
    }

    /**
     * Stores the bytes of the saved game with this id and applies the change to its metadata;
     * null when the player has no such saved game.
     */
    public synchronized SnapshotMetadata commitSnapshot(Player player, String snapshotId, byte[] bytes, MetadataChange change) {
        for (SavedGame game : savedGames(player).values()) {
            if (game.metadata.getSnapshotId().equals(snapshotId)) {
                SnapshotMetadata old = game.metadata;
                game.metadata = new SnapshotMetadata(old.getSnapshotId(), old.getUniqueName(),
                        change.getDescription() != null ? change.getDescription() : old.getDescription(),
                        change.getPlayedTimeMillis() != null ? change.getPlayedTimeMillis() : old.getPlayedTime(),
                        System.currentTimeMillis());
                game.bytes = bytes.clone();
                return game.metadata;
            }
        }
        return null;
    }

    /**
     * The player's saved games, the most recently changed first.
     */
    public synchronized ArrayList<SnapshotMetadata> getSnapshots(Player player) {
        ArrayList<SnapshotMetadata> list = new ArrayList<>();
        for (SavedGame game : savedGames(player).values()) {
            list.add(game.metadata);
        }
        list.sort((a, b) -> Long.compare(b.getLastModifiedTimestamp(), a.getLastModifiedTimestamp()));
        return list;
    }

    private Map<String, SavedGame> savedGames(Player player) {
        Map<String, SavedGame> games = mSavedGames.get(player.getPlayerId());
        if (games == null) {
            games = new LinkedHashMap<>();
            mSavedGames.put(player.getPlayerId(), games);
        }
        return games;
    }
}
