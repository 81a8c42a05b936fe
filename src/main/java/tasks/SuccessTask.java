/*
 * Same dispatch pattern as CallbackTask, but only for successful tasks: cancelled or failed tasks
 * are ignored. Otherwise, if a listener is still set, a SuccessNotifier is posted to the executor
 * and delivers the result under mLock. clearListener nulls the listener under the same lock, so a
 * notifier that is already queued does nothing.
 */
package tasks;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

public final class SuccessTask<TResult> implements ObservableTask<TResult> {
 
    public final Object mLock = new Object();

    public final Executor mExecutor;

    @Nullable
    @GuardedBy("mLock")
    public SuccessListener mSuccessListener;

    public SuccessTask(Executor executor, SuccessListener successListener) {
        mExecutor = executor;
        mSuccessListener = successListener;
    }



    @Override
    public final void clearListener() {
        synchronized (mLock) {
            mSuccessListener = null;
        }
    }

    @Override
    public final void addOnCompleteListener(Task<TResult> task) {
        // The outcome is checked before locking, so a cancelled or failed task never reaches the
        // executor.
        if (task.isCanceled() || task.isFailed()) {
            return;
        }

        synchronized (mLock) {
            if (mSuccessListener == null) {
                return;
            }
        }

        mExecutor.execute(new SuccessNotifier(this, task));
    }
}
