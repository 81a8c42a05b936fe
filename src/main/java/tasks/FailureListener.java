package tasks;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * A failure listener, and the entry that holds one for a Task: a subclass that overrides
 * onFailure is its own listener. FailureNotifier reads the listener under getLock.
 */
public class FailureListener<TResult> implements ObservableTask<TResult>, OnFailureListener {

    private final Object mLock = new Object();

    private final Executor mExecutor;

    @Nullable
    @GuardedBy("mLock")
    private OnFailureListener mFailureListener;

    public FailureListener() {
        this(Task.MAIN_THREAD, null);
    }

    public FailureListener(Executor executor, OnFailureListener failureListener) {
        mExecutor = executor;
        mFailureListener = failureListener != null ? failureListener : this;
    }

    public static Object getLock(FailureListener holder) {
        return holder.mLock;
    }

    public static OnFailureListener getListener(FailureListener holder) {
        return holder.mFailureListener;
    }

    @Override
    public void onFailure(Exception e) {
    }

    @Override
    public final void clearListener() {
        synchronized (mLock) {
            mFailureListener = null;
        }
    }

    @Override
    public final void addOnCompleteListener(Task<TResult> task) {
        // Only a failed task reaches the failure listener.
        if (!task.isFailed()) {
            return;
        }
        synchronized (mLock) {
            if (mFailureListener == null) {
                return;
            }
        }
        mExecutor.execute(new FailureNotifier(this, task));
    }
}
