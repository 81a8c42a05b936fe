package app.games.bridge;

/**
 * Attaches suppressed to throwable as suppressed. Subclasses decide where it is recorded.
 */
public abstract class SuppressionStrategy {
    public abstract void addSuppression(Throwable throwable, Throwable suppressed);
}
