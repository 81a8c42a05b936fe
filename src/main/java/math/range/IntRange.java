/*
 * Models a closed run of ints counting up by one, built on the library's int progression. All
 * empty ranges compare equal and share hash -1, whatever their bounds. A single shared empty
 * instance is exposed both statically and through the nested helper.
 */
package math.range;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntProgression;

/**
 * Inclusive range of ints with step 1, printed as first..last.
 */
public final class IntRange extends IntProgression {
    public static final Companion Companion = new Companion(null);
    
    /**
     * First above last makes it empty, so this prints as 1..0.
     */
    public static final IntRange EMPTY = new IntRange(1, 0);
    
    public static final IntRange getEMPTY() {
        return EMPTY;
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Two empty ranges are equal regardless of bounds, so 5..3 equals EMPTY; otherwise
            // both ends must match.
            if (!(isEmpty() && ((IntRange) other).isEmpty()) &&
                (getFirst() != ((IntRange) other).getFirst() || getLast() != ((IntRange) other).getLast()))
            {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For example, 2..5 hashes to 31*2+5 = 67.
        return 31 * getFirst() + getLast();
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }
    
    public Integer boxedFirst() { return getFirst(); }
    public Integer boxedLast() { return getLast(); }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }

    public static final class Companion {
        public Companion() {
        }

        public final IntRange getEmpty() {
            return IntRange.getEMPTY();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
