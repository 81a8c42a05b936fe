package app.games.bridge;

import calls.RemoteCall;
import client.GamesClient;
import tasks.TaskCompletionSource;

/**
 * Same fields as FilteredLoadCall, but forwards to loadPlayerCenteredScores along with the
 * supplied completion source.
 */
public final class ProfileLoadCall implements RemoteCall {

    public final String leaderboardId;
    public final int timeSpan;
    public final int collection;
    public final int maxResults;
    public final boolean forceReload;

    public ProfileLoadCall(String str, int i, int i2, int i3, boolean z) {
        this.leaderboardId = str;
        this.timeSpan = i;
        this.collection = i2;
        this.maxResults = i3;
        this.forceReload = z;
    }

    @Override
    public final void accept(Object client, Object source) {
        String str = this.leaderboardId;
        int i = this.timeSpan;
        int i2 = this.collection;
        int i3 = this.maxResults;
        boolean z = this.forceReload;
        ((GamesClient) client).loadPlayerCenteredScores((TaskCompletionSource) source, str, i, i2, i3, z);
    }
}
