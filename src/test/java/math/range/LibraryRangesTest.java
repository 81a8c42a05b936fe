/*
 * Checks that ranges built by until and downTo iterate as expected, that empty ranges equal
 * IntRange.EMPTY, and that coerceIn clamps a value into a range.
 */
package math.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.ranges.IntProgression;

import org.junit.Test;

public class LibraryRangesTest {
    /**
     * Drains a progression through an iterator built from its first, last and step, then requires
     * NoSuchElementException once it is exhausted, so every walk also checks the end condition.
     */
    private static List<Integer> walk(IntProgression p) {
        List<Integer> out = new ArrayList<>();
        IntRangeIterator it = new IntRangeIterator(p.getFirst(), p.getLast(), p.getStep());
        while (it.hasNext()) {
            out.add(it.nextInt());
        }
        assertThrows(NoSuchElementException.class, it::nextInt);
        return out;
    }

    @Test
    public void rangesIterateForwardBackwardAndEmpty() {
        IntRange up = RangesKt.until(0, 3);
        assertEquals("0..2", up.toString());
        assertEquals(Arrays.asList(0, 1, 2), walk(up));
        assertEquals(Arrays.asList(5, 4, 3), walk(RangesKt.downTo(5, 3)));

        IntRange empty = RangesKt.until(3, 3);
        assertTrue(empty.isEmpty());
        assertEquals(IntRange.EMPTY, empty);
        assertEquals(IntRange.EMPTY.hashCode(), empty.hashCode());
        assertTrue(walk(empty).isEmpty());
        // until(0, Integer.MIN_VALUE) would need a last value of MIN_VALUE minus one, which
        // overflows; the range must still come out empty rather than wrap around.
        assertTrue(RangesKt.until(0, Integer.MIN_VALUE).isEmpty());
    }

    @Test
    public void coerceInClampsAndRefusesAnEmptyRange() {
        // -4 is raised to the lower bound 0, 3 passes unchanged, and 9 is lowered to the upper
        // bound 5.
        assertEquals(0, RangesKt.coerceIn(-4, 0, 5));
        assertEquals(3, RangesKt.coerceIn(3, 0, 5));
        assertEquals(5, RangesKt.coerceIn(9, 0, 5));
        // With min 5 above max 0 the range is empty, so coerceIn throws, and the message must say
        // so.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> RangesKt.coerceIn(1, 5, 0));
        assertTrue(e.getMessage().contains("empty range"));
    }
}
