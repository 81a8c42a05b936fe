package com.google.android.gms.internal.games;

import java.util.AbstractList;

/**
 * Stand-in for the game-service library's immutable list base (not served): read through size and
 * get; AbstractList refuses every change.
 */
public abstract class AbstractImmutableList<E> extends AbstractList<E> {
}
