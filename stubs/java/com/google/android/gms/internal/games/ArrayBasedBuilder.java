package com.google.android.gms.internal.games;

import java.util.Arrays;

import app.games.bridge.ImmutableBuilder;

/**
 * Stand-in for the game-service library's array-based builder (not served): contents holds the
 * elements, size their count, forceCopy is true once a list built from contents shares it, so the
 * next add copies contents first.
 */
public abstract class ArrayBasedBuilder<E> extends ImmutableBuilder<E> {
    public E[] contents;
    public int size;
    public boolean forceCopy;

    @SuppressWarnings("unchecked")
    public ArrayBasedBuilder(int capacity) {
        this.contents = (E[]) new Object[capacity];
    }

    public void add(E element) {
        if (forceCopy || size == contents.length) {
            contents = Arrays.copyOf(contents, Math.max(contents.length * 2, size + 1));
            forceCopy = false;
        }
        contents[size++] = element;
    }
}
