package app.games.bridge;

public final class ImmutableListBuilder<E> extends com.google.android.gms.internal.games.d_2<E> {
    public ImmutableListBuilder() {
        super(4);
    }

    @Override
    public final ImmutableBuilder addAll(Iterable iterable) {
        com.google.android.gms.internal.games.c_2.b(iterable);
        super.addAll(iterable);
        return this;
    }

    @Override
    public final ImmutableBuilder addItem(Object obj) {
        com.google.android.gms.internal.games.c_2.b(obj);
        super.c((E) obj);
        return this;
    }

    public final com.google.android.gms.internal.games.h_2<E> build() {
        // Zero or one element returns without touching b or c. Only the general case updates them
        // after building from a.
        int size = this.b;
        if (size != 0) {
            if (size != 1) {
                com.google.android.gms.internal.games.h_2 list = com.google.android.gms.internal.games.h_2.q(size, this.a);
                this.b = list.size();
                this.c = true;
                return list;
            }
            return com.google.android.gms.internal.games.h_2.v(this.a[0]);
        }
        return (com.google.android.gms.internal.games.h_2<E>) com.google.android.gms.internal.games.i_2.q;
    }
}
