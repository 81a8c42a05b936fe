package com.google.android.gms.internal.games;

import java.util.Arrays;

import app.games.bridge.ImmutableBuilder;

/**
 * Stand-in for the game-service library's array-based builder (not served): a holds the elements,
 * b their count, c is true once a list built from a shares it, so the next c(E) copies a first.
 */
public abstract class d_2<E> extends ImmutableBuilder<E> {
    public E[] a;
    public int b;
    public boolean c;

    @SuppressWarnings("unchecked")
    public d_2(int capacity) {
        this.a = (E[]) new Object[capacity];
    }

    public void c(E element) {
        if (c || b == a.length) {
            a = Arrays.copyOf(a, Math.max(a.length * 2, b + 1));
            c = false;
        }
        a[b++] = element;
    }
}
