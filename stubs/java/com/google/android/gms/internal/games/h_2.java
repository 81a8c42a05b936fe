package com.google.android.gms.internal.games;

/**
 * Stand-in for the game-service library's immutable list (not served): q views the first size
 * elements of an array, v holds one element.
 */
public abstract class h_2<E> extends f_2<E> {
    public static <E> h_2<E> q(int size, Object[] elements) {
        return new i_2<>(elements, size);
    }

    public static <E> h_2<E> v(E element) {
        return new i_2<>(new Object[] {element}, 1);
    }
}
