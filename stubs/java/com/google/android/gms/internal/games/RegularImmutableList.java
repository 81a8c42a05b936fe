package com.google.android.gms.internal.games;

import java.util.Objects;

/**
 * Stand-in for the game-service library's array-backed immutable list (RegularImmutableList, not
 * served); EMPTY is the empty list.
 */
public final class RegularImmutableList<E> extends ImmutableList<E> {
    public static final ImmutableList<Object> EMPTY = new RegularImmutableList<>(new Object[0], 0);

    private final Object[] elements;
    private final int size;

    RegularImmutableList(Object[] elements, int size) {
        this.elements = elements;
        this.size = size;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        Objects.checkIndex(index, size);
        return (E) elements[index];
    }

    @Override
    public int size() {
        return size;
    }
}
