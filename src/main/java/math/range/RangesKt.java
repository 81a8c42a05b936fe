/*
 * Static helpers that clamp an int into bounds and build ascending half-open or descending int
 * ranges.
 */
package math.range;

import kotlin.ranges.IntProgression;

/**
 * Range functions (Java)
 */
public class RangesKt extends RangesKtBase {

    public static final int coerceIn(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * until(0, 3) gives 0..2. When to is Integer.MIN_VALUE, to - 1 would wrap to MAX_VALUE, so the
     * shared empty range is returned instead.
     */
    public static final IntRange until(int from, int to) {
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEmpty() : new IntRange(from, to - 1);
    }

    public static final int coerceAtLeast(int value, int minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    /**
     * Counts down by one, so downTo(5, 2) yields 5, 4, 3, 2.
     */
    public static final IntProgression downTo(int from, int to) {
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    public static final int coerceAtMost(int value, int maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }
}
