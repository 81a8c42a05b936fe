/*
 * Builds an ImmutableList from elements collected in the array-backed base builder. Null iterables
 * and null elements are rejected through Preconditions.checkNotNull before anything is stored.
 */
package app.games.bridge;

import com.google.android.gms.internal.games.ArrayBasedBuilder;
import com.google.android.gms.internal.games.ImmutableList;
import com.google.android.gms.internal.games.Preconditions;
import com.google.android.gms.internal.games.RegularImmutableList;

public final class ImmutableListBuilder<E> extends ArrayBasedBuilder<E> {
    public ImmutableListBuilder() {
        super(4);
    }

    @Override
    public final ImmutableBuilder addAll(Iterable iterable) {
        // Checked before delegating, so a null iterable fails here rather than inside the base
        // builder.
        Preconditions.checkNotNull(iterable);
        super.addAll(iterable);
        return this;
    }

    @Override
    public final ImmutableBuilder addItem(Object element) {
        Preconditions.checkNotNull(element);
        super.add((E) element);
        return this;
    }

    public final ImmutableList<E> build() {
        // Zero or one element returns without touching size or forceCopy. Only the general case
        // updates them after building from contents.
        int size = this.size;
        // Example: with one element, the list is ImmutableList.of(contents[0]); with three,
        // asImmutableList(3, contents) builds it and size is reset to the built list's size.
        if (size != 0) {
            if (size != 1) {
                ImmutableList list = ImmutableList.asImmutableList(size, this.contents);
                this.size = list.size();
                this.forceCopy = true;
                return list;
            }
            return ImmutableList.of(this.contents[0]);
        }
        return (ImmutableList<E>) RegularImmutableList.EMPTY;
    }
}
