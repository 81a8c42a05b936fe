/*
 * Base builder: addAll passes each element in order to addItem and returns this for chaining.
 */
package app.games.bridge;

public abstract class ImmutableBuilder<E> {
    public abstract ImmutableBuilder<E> addItem(E element);

    public ImmutableBuilder<E> addAll(Iterable<? extends E> iterable) {
        for (E element : iterable) {
            addItem(element);
        }
        return this;
    }
}
