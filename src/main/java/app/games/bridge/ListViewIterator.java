package app.games.bridge;

public final class ListViewIterator<E> extends IndexedListIterator<E> {

    public final com.google.android.gms.internal.games.f_2<E> list;

    /**
     * Size is fixed at construction, so hasNext does not see later changes to the list's size.
     */
    public ListViewIterator(com.google.android.gms.internal.games.f_2<E> list, int i) {
        super(list.size(), i);
        this.list = list;
    }

    @Override
    public final E getElement(int i) {
        return this.list.get(i);
    }
}
