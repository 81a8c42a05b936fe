/*
 * Weak map key for a throwable that compares by identity: equal keys share the identity hash and
 * the same referent.
 */
package app.games.bridge;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Objects;

public final class ThrowableWeakKey extends WeakReference<Throwable> {

    /**
     * Saved at construction so the hash stays fixed after the referent is cleared, letting the map
     * find the entry to remove.
     */
    public final int identityHash;

    public ThrowableWeakKey(Throwable referent, ReferenceQueue<Throwable> queue) {
        super(referent, queue);
        Objects.requireNonNull(referent, "The referent cannot be null");
        this.identityHash = System.identityHashCode(referent);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != null && obj.getClass() == ThrowableWeakKey.class) {
            // Cleared keys all return null from get(), so this identity check is what matches a
            // dequeued key to its entry.
            if (this == obj) {
                return true;
            }
            ThrowableWeakKey throwableWeakKey = (ThrowableWeakKey) obj;
            if (identityHash == throwableWeakKey.identityHash && get() == throwableWeakKey.get()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.identityHash;
    }
}
