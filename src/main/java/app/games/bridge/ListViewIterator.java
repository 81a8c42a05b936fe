/*
 * Indexes into an AbstractImmutableList with list.get; the size is captured once at construction,
 * which fixes the iterator's range.
 */
package app.games.bridge;

import com.google.android.gms.internal.games.AbstractImmutableList;

public final class ListViewIterator<E> extends IndexedListIterator<E> {

    public final AbstractImmutableList<E> list;

    public ListViewIterator(AbstractImmutableList<E> list, int position) {
        super(list.size(), position);
        this.list = list;
    }

    @Override
    public final E getElement(int index) {
        return this.list.get(index);
    }
}
