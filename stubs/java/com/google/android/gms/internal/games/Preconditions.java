package com.google.android.gms.internal.games;

/**
 * Stand-in for the game-service library's argument checks (Preconditions, not served):
 * checkNotNull refuses null, checkPositionIndex refuses a position outside 0..size.
 */
public final class Preconditions {
    public static void checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
    }

    public static void checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
    }
}
