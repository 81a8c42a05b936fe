package com.google.android.gms.internal.games;

import java.util.Objects;

/**
 * Stand-in for the game-service library's array-backed immutable list (not served); q is the empty
 * list.
 */
public final class i_2<E> extends h_2<E> {
    public static final h_2<Object> q = new i_2<>(new Object[0], 0);

    private final Object[] elements;
    private final int size;

    i_2(Object[] elements, int size) {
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
