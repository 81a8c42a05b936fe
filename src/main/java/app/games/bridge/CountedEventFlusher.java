/*
 * Holds named counters; on flush, it reports each name with its current count to onFlushEntry,
 * then clears them all, under one lock.
 */
package app.games.bridge;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class CountedEventFlusher {

    public Object lock;
    public HashMap<String, AtomicInteger> counts;

    public CountedEventFlusher() {
    }

    public abstract void onFlushEntry(String name, int count);

    /**
     * lock and counts are never set here and must be assigned before flush; onFlushEntry runs
     * while the lock is held.
     */
    public final void flush() {
        synchronized (lock) {
            for (Map.Entry<String, AtomicInteger> entry : counts.entrySet()) {
                onFlushEntry(entry.getKey(), entry.getValue().get());
            }
            counts.clear();
        }
    }
}
