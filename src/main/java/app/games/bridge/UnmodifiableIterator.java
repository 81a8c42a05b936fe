/*
 * Base iterator whose final remove always throws UnsupportedOperationException.
 */
package app.games.bridge;

import java.util.Iterator;

public abstract class UnmodifiableIterator<E> implements Iterator<E> {
    @Override
    @Deprecated
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
