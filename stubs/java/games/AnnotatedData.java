// Stand-in for the games library's AnnotatedData: a loaded result, marked stale when it came from
// a cache (never here: every load reads the service's state).
package games;

public final class AnnotatedData<T> {

    private final T mData;
    private final boolean mStale;

    public AnnotatedData(T data, boolean stale) {
        mData = data;
        mStale = stale;
    }

    public T get() {
        return mData;
    }

    public boolean isStale() {
        return mStale;
    }

    @Override
    public String toString() {
        return "AnnotatedData{" + mData + ", stale=" + mStale + "}";
    }
}
