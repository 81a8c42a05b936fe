/*
 * Records suppressed exceptions in a SuppressionCache keyed weakly by the outer throwable, rather
 * than through Throwable.addSuppressed.
 */
package app.games.bridge;

import java.util.Objects;

public final class CachedSuppressionStrategy extends SuppressionStrategy {

    public final SuppressionCache cache = new SuppressionCache();

    @Override
    public final void addSuppression(Throwable throwable, Throwable suppressed) {
        // Self suppression is checked first, so passing the same object twice, even null twice,
        // throws IllegalArgumentException rather than the null error.
        if (suppressed != throwable) {
            Objects.requireNonNull(suppressed, "The suppressed exception cannot be null.");
            // Recorded in the side cache rather than on throwable itself.
            this.cache.getSuppressed(throwable, true).add(suppressed);
            return;
        }
        throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
    }
}
