/*
 * Walks ints from start toward end by a signed step, stopping on the value equal to end. hasMore
 * is worked out once up front and cleared when end itself is returned.
 */
package math.range;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

/**
 * Iterates over the ints from a start value to an end value, moving by a fixed step.
 */
public final class IntRangeIterator extends IntIterator {
    public final int step;
    public final int end;

    public boolean hasMore;

    public int next;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;

        this.end = end;
        this.hasMore = 
            step > 0 ? 
                start <= end : 
                start >= end;

        // An empty walk parks next on end, so the first nextInt sees end with hasMore false and
        // throws.
        this.next = hasMore ?
                start :
                end;
    }

    @Override
    public int nextInt() {
        int value = next;
        if (value == end) {
            if (!hasMore) {
                throw new NoSuchElementException();
            }

            hasMore = false;
        } else {
            next += step;
        }

        return value;
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }
}
