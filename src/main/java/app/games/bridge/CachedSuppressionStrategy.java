package app.games.bridge;

import java.util.Objects;

public final class CachedSuppressionStrategy extends SuppressionStrategy {

    public final SuppressionCache cache = new SuppressionCache();

    @Override
    public final void addSuppression(Throwable th, Throwable th2) {
        // The self check runs first, so two nulls raise IllegalArgumentException rather than
        // NullPointerException.
        if (th2 != th) {
            Objects.requireNonNull(th2, "The suppressed exception cannot be null.");
            // Recorded in the side cache rather than on th itself.
            this.cache.getSuppressed(th, true).add(th2);
            return;
        }
        throw new IllegalArgumentException("Self suppression is not allowed.", th2);
    }
}
