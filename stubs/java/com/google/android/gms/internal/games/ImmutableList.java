package com.google.android.gms.internal.games;

/**
 * Stand-in for the game-service library's immutable list (ImmutableList, not served):
 * asImmutableList views the first size elements of an array, of holds one element.
 */
public abstract class ImmutableList<E> extends AbstractImmutableList<E> {
    public static <E> ImmutableList<E> asImmutableList(int size, Object[] elements) {
        return new RegularImmutableList<>(elements, size);
    }

    public static <E> ImmutableList<E> of(E element) {
        return new RegularImmutableList<>(new Object[] {element}, 1);
    }
}
