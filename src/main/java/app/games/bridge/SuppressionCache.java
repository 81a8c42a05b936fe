/*
 * Maps each throwable, held only weakly, to a list of its suppressed exceptions; entries for
 * collected throwables are dropped at the next lookup through the reference queue.
 */
package app.games.bridge;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class SuppressionCache {

    public final ConcurrentHashMap<ThrowableWeakKey, List<Throwable>> cache = new ConcurrentHashMap<>(16, 0.75f, 10);

    public final ReferenceQueue<Throwable> queue = new ReferenceQueue<>();

    public final List<Throwable> getSuppressed(Throwable throwable, boolean z) {
        // Drop entries whose throwables have been collected
        while (true) {
            Reference<? extends Throwable> cleared = this.queue.poll();
            if (cleared == null) {
                break;
            }
            this.cache.remove(cleared);
        }
        // The lookup key gets no queue, so it is never enqueued and cannot purge a live entry
        // later.
        List<Throwable> list = this.cache.get(new ThrowableWeakKey(throwable, null));
        if (list != null) {
            return list;
        }
        Vector<Throwable> vector = new Vector<>(2);
        // putIfAbsent keeps the first list if two threads race, and both return that one.
        List<Throwable> existing = this.cache.putIfAbsent(new ThrowableWeakKey(throwable, this.queue), vector);
        return existing == null ? vector : existing;
    }
}
