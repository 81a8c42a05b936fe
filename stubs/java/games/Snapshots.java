// Stand-in for the games library's saved-games interface under the name app.games.bridge
// implements: the same interface as games.SnapshotsClient.
package games;

public interface Snapshots extends SnapshotsClient {
}
