package app.games.bridge;

public abstract class ImmutableBuilder<E> {
    public abstract ImmutableBuilder<E> addItem(E e2);

    /**
     * Adds elements in iteration order through addItem and returns this for chaining.
     */
    public ImmutableBuilder<E> addAll(Iterable<? extends E> iterable) {
        for (E e2 : iterable) {
            addItem(e2);
        }
        return this;
    }
}
