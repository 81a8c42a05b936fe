/*
 * Delegates flush to an optional CountedEventFlusher held atomically; with none set, flush does
 * nothing.
 */
package app.games.bridge;

import java.util.concurrent.atomic.AtomicReference;

public abstract class FlushableHolder {

    public final AtomicReference<CountedEventFlusher> flusher = new AtomicReference<>();

    public FlushableHolder() {
    }

    public final void flush() {
        // Read once, so a concurrent reset cannot null it between check and call.
        CountedEventFlusher countedEventFlusher = flusher.get();
        if (countedEventFlusher != null) {
            countedEventFlusher.flush();
        }
    }
}
