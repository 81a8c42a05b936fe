package app.games.bridge;

public final class NativeSuppressionStrategy extends SuppressionStrategy {
    @Override
    public final void addSuppression(Throwable th, Throwable th2) {
        // Uses the platform list, which rejects self-suppression and null.
        th.addSuppressed(th2);
    }
}
