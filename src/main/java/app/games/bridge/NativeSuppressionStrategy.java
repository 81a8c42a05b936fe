/*
 * Records the suppressed exception directly on the outer throwable with Throwable.addSuppressed.
 */
package app.games.bridge;

public final class NativeSuppressionStrategy extends SuppressionStrategy {
    @Override
    public final void addSuppression(Throwable throwable, Throwable suppressed) {
        throwable.addSuppressed(suppressed);
    }
}
