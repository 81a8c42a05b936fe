/*
 * Read-only list iterator over positions 0 to size-1, with a cursor index between 0 and size.
 * Subclasses supply getElement; this class handles bounds and cursor movement.
 */
package app.games.bridge;

import com.google.android.gms.internal.games.Preconditions;

import java.util.NoSuchElementException;

public abstract class IndexedListIterator<E> extends UnmodifiableListIterator<E> {

    public final int size;
    public int index;

    public IndexedListIterator(int size, int position) {
        Preconditions.checkPositionIndex(position, size);
        this.size = size;
        this.index = position;
    }

    public abstract E getElement(int index);

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final boolean hasPrevious() {
        return this.index > 0;
    }

    @Override
    public final E next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Example with size 3 at index 0: next returns getElement(0) and leaves index 1; a
        // following previous returns getElement(0) again and restores index 0.
        int position = this.index;
        this.index = position + 1;
        return getElement(position);
    }

    @Override
    public final int nextIndex() {
        return this.index;
    }

    @Override
    public final E previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        int position = this.index - 1;
        this.index = position;
        return getElement(position);
    }

    @Override
    public final int previousIndex() {
        // At the start this is -1, as ListIterator requires.
        return this.index - 1;
    }
}
