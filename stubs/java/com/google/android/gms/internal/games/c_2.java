package com.google.android.gms.internal.games;

/**
 * Stand-in for the game-service library's argument checks (not served): b refuses null, e refuses a
 * position outside 0..size.
 */
public final class c_2 {
    public static void b(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
    }

    public static void e(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
    }
}
