/*
 * Iterator that yields one value exactly once. The returned flag, not the value, tracks progress,
 * so a null value still counts; a second next throws NoSuchElementException.
 */
package app.games.bridge;

import java.util.NoSuchElementException;

public final class SingletonIterator extends UnmodifiableIterator {

    public final Object value;
    public boolean returned;

    public SingletonIterator(Object value) {
        this.value = value;
    }

    @Override
    public final boolean hasNext() {
        return !this.returned;
    }

    @Override
    public final Object next() {
        if (!this.returned) {
            this.returned = true;
            return this.value;
        }
        throw new NoSuchElementException();
    }
}
