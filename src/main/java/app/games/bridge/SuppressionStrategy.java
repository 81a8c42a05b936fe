package app.games.bridge;

/**
 * Attaches th2 to th as suppressed. Subclasses decide where it is recorded.
 */
public abstract class SuppressionStrategy {
    public abstract void addSuppression(Throwable th, Throwable th2);
}
