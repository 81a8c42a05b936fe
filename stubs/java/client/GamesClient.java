// Stand-in for the games library's client of the game service: does each call on the in-process
// GameService for the player of its account (a client of an account not signed in is refused
// with SecurityException) and settles the completion source it is given. Its screens are plain
// intents that carry what the screen shows, since no screen runs here; the saved-games screen's
// result names the chosen snapshot (SNAPSHOT_METADATA) or a new one (SNAPSHOT_NEW).
package client;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import api.ApiException;
import games.AnnotatedData;
import games.LeaderboardScores;
import games.SnapshotsClient;
import leaderboard.LeaderboardScore;
import leaderboard.LeaderboardScoreBuffer;
import snapshots.MetadataChange;
import tasks.TaskCompletionSource;

public final class GamesClient {

    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SHOW_SELECT_SNAPSHOT";
    public static final String EXTRA_UNLOCKED = "unlocked";
    public static final String EXTRA_REVEALED = "revealed";
    public static final String EXTRA_LEADERBOARDS = "leaderboards";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ALLOW_ADD = "allowAdd";
    public static final String EXTRA_ALLOW_DELETE = "allowDelete";
    public static final String EXTRA_SNAPSHOTS = "snapshots";

    // Status code of a saved game that does not exist
    public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;

    private final GoogleSignInAccount mAccount;

    public GamesClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    private Player player() {
        return GameService.get().getPlayer(mAccount);
    }

    public String getCurrentPlayerId(boolean forceReload) {
        return player().getPlayerId();
    }

    public Player getCurrentPlayer() {
        return player();
    }

    public Intent getAchievementsIntent() {
        Player player = player();
        return new Intent(ACTION_VIEW_ACHIEVEMENTS)
                .putStringArrayListExtra(EXTRA_UNLOCKED, GameService.get().getAchievements(player, GameService.STATE_UNLOCKED))
                .putStringArrayListExtra(EXTRA_REVEALED, GameService.get().getAchievements(player, GameService.STATE_REVEALED));
    }

    public Intent getAllLeaderboardsIntent() {
        player();
        return new Intent(ACTION_VIEW_LEADERBOARDS).putStringArrayListExtra(EXTRA_LEADERBOARDS, GameService.get().getLeaderboardIds());
    }

    /**
     * Every player of this service is public, so the collection selects no one out.
     */
    public void loadTopScores(TaskCompletionSource<AnnotatedData<LeaderboardScores.LoadScoresResult>> source, String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
        player();
        List<LeaderboardScore> rows = GameService.get().getRankedScores(leaderboardId, timeSpan);
        source.setResult(result(rows.subList(0, Math.min(maxResults, rows.size()))));
    }

    /**
     * The page of at most maxResults rows with the player's row in its middle, or the top page
     * when the player has no score.
     */
    public void loadPlayerCenteredScores(TaskCompletionSource<AnnotatedData<LeaderboardScores.LoadScoresResult>> source, String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload) {
        String playerId = player().getPlayerId();
        List<LeaderboardScore> rows = GameService.get().getRankedScores(leaderboardId, timeSpan);
        int start = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getScoreHolder().getPlayerId().equals(playerId)) {
                start = Math.max(0, Math.min(i - maxResults / 2, rows.size() - maxResults));
            }
        }
        source.setResult(result(rows.subList(start, Math.min(start + maxResults, rows.size()))));
    }

    private static AnnotatedData<LeaderboardScores.LoadScoresResult> result(List<LeaderboardScore> rows) {
        return new AnnotatedData<>(new LeaderboardScores.LoadScoresResult(new LeaderboardScoreBuffer(rows)), false);
    }

    public void submitScore(String leaderboardId, long score, String scoreTag) {
        GameService.get().submitScore(player(), leaderboardId, score, scoreTag);
    }

    /**
     * source may be null: the caller then waits for nothing.
     */
    public void unlockAchievement(TaskCompletionSource<Void> source, String id) {
        GameService.get().unlockAchievement(player(), id);
        if (source != null) {
            source.setResult(null);
        }
    }

    public void revealAchievement(TaskCompletionSource<Void> source, String id) {
        GameService.get().revealAchievement(player(), id);
        if (source != null) {
            source.setResult(null);
        }
    }

    /**
     * Saved games never conflict here (see GameService), whatever the conflict policy.
     */
    public void openSnapshot(TaskCompletionSource<SnapshotsClient.DataOrConflict<Snapshot>> source, String name, boolean createIfNotFound, int conflictPolicy) {
        Snapshot snapshot = GameService.get().openSnapshot(player(), name, createIfNotFound);
        if (snapshot == null) {
            source.setException(new ApiException(new Status(STATUS_SNAPSHOT_NOT_FOUND, "Snapshot not found: " + name)));
            return;
        }
        source.setResult(new SnapshotsClient.DataOrConflict<>(snapshot, null));
    }

    public void commitSnapshot(TaskCompletionSource<SnapshotMetadata> source, Snapshot snapshot, MetadataChange change) {
        try {
            SnapshotMetadata metadata = GameService.get().commitSnapshot(player(), snapshot.getMetadata().getSnapshotId(), snapshot.getSnapshotContents().readFully(), change);
            if (metadata == null) {
                source.setException(new ApiException(new Status(STATUS_SNAPSHOT_NOT_FOUND, "Snapshot not found: " + snapshot.getMetadata().getUniqueName())));
                return;
            }
            source.setResult(metadata);
        } catch (IOException e) {
            source.setException(e);
        }
    }

    /**
     * Writes the contents and change to the saved game with snapshotId and opens it again.
     */
    public void resolveSnapshotConflict(TaskCompletionSource<SnapshotsClient.DataOrConflict<Snapshot>> source, String conflictId, String snapshotId, MetadataChange change, SnapshotContents contents) {
        try {
            SnapshotMetadata metadata = GameService.get().commitSnapshot(player(), snapshotId, contents.readFully(), change);
            if (metadata == null) {
                source.setException(new ApiException(new Status(STATUS_SNAPSHOT_NOT_FOUND, "Snapshot not found: " + snapshotId)));
                return;
            }
            source.setResult(new SnapshotsClient.DataOrConflict<>(GameService.get().openSnapshot(player(), metadata.getUniqueName(), false), null));
        } catch (IOException e) {
            source.setException(e);
        }
    }

    /**
     * The saved-games screen, listing the player's saved games (at most maxSnapshots when above 0).
     */
    public Intent getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        ArrayList<SnapshotMetadata> snapshots = GameService.get().getSnapshots(player());
        if (maxSnapshots > 0 && snapshots.size() > maxSnapshots) {
            snapshots = new ArrayList<>(snapshots.subList(0, maxSnapshots));
        }
        return new Intent(ACTION_SELECT_SNAPSHOT)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_ALLOW_ADD, allowAddButton)
                .putExtra(EXTRA_ALLOW_DELETE, allowDelete)
                .putParcelableArrayListExtra(EXTRA_SNAPSHOTS, snapshots);
    }
}
