/*
 * Pins down the bridge helpers by their visible effects: building a list and iterating it
 * read-only, keeping suppressions in a cache instead of on the throwable, and flushing counters
 * under a lock.
 */
package app.games.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.internal.games.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class LibraryBridgeUtilitiesTest {
    @Test
    public void immutableListIsBuiltAndRefusesChanges() {
        ImmutableListBuilder<String> builder = new ImmutableListBuilder<>();
        builder.addItem("a");
        builder.addAll(Arrays.asList("b", "c", "d", "e"));
        ImmutableList<String> list = builder.build();
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), list);
        // The built list shares the builder's array; a later add must not reach it.
        builder.addItem("f");
        // Still five after "f" was added to the builder.
        assertEquals(5, list.size());
        assertThrows(NullPointerException.class, () -> builder.addItem(null));
        assertThrows(UnsupportedOperationException.class, () -> list.add("x"));

        // Starting at index 5, the list's size, the cursor is past the end: previous() returns "e"
        // and moves it back to 4, while 6 is out of range.
        ListViewIterator<String> it = new ListViewIterator<>(list, 5);
        assertFalse(it.hasNext());
        assertEquals("e", it.previous());
        assertEquals(4, it.nextIndex());
        assertThrows(UnsupportedOperationException.class, () -> it.set("x"));
        assertThrows(UnsupportedOperationException.class, it::remove);
        assertThrows(IndexOutOfBoundsException.class, () -> new ListViewIterator<>(list, 6));

        // Empty and one-item builds are checked apart from the five-item case.
        assertTrue(new ImmutableListBuilder<String>().build().isEmpty());
        ImmutableListBuilder<String> one = new ImmutableListBuilder<>();
        one.addItem("z");
        assertEquals(Collections.singletonList("z"), one.build());
    }

    @Test
    public void suppressionIsCachedPerThrowable() {
        CachedSuppressionStrategy strategy = new CachedSuppressionStrategy();
        Exception main = new Exception("main");
        Exception first = new Exception("first");
        Exception second = new Exception("second");
        strategy.addSuppression(main, first);
        strategy.addSuppression(main, second);

        // Suppressions sit in the strategy's cache in insertion order, while main.getSuppressed()
        // stays empty, so nothing is attached to the Throwable itself.
        assertEquals(Arrays.asList(first, second), strategy.cache.getSuppressed(main, false));
        assertEquals(0, main.getSuppressed().length);
        assertTrue(strategy.cache.getSuppressed(first, false).isEmpty());
        // Suppressing a throwable with itself or with null is rejected, as Throwable.addSuppressed
        // does.
        assertThrows(IllegalArgumentException.class, () -> strategy.addSuppression(main, main));
        assertThrows(NullPointerException.class, () -> strategy.addSuppression(main, null));
    }

    @Test
    public void flusherHandsEachCountOnAndClearsThem() {
        List<String> seen = new ArrayList<>();
        CountedEventFlusher flusher = new CountedEventFlusher() {
            @Override
            public void onFlushEntry(String name, int count) {
                // Each entry must be handed on while the flusher's lock is held.
                assertTrue(Thread.holdsLock(lock));
                seen.add(name + "=" + count);
            }
        };
        flusher.lock = new Object();
        flusher.counts = new HashMap<>();
        flusher.counts.put("a", new AtomicInteger(2));
        flusher.counts.put("b", new AtomicInteger(1));
        FlushableHolder holder = new FlushableHolder() {};
        // With no flusher set, flush calls nothing back.
        holder.flush();
        assertTrue(seen.isEmpty());

        holder.flusher.set(flusher);
        holder.flush();
        // Sorted because HashMap iteration order is not fixed.
        Collections.sort(seen);
        assertEquals(Arrays.asList("a=2", "b=1"), seen);
        // The counts are cleared, so a count is handed on only once.
        assertTrue(flusher.counts.isEmpty());
    }
}
