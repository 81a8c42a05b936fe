/*
 * Holds one completion listener and an executor. When given a finished task, addOnCompleteListener
 * posts a CompleteNotifier to the executor, and that notifier calls the listener while holding
 * mLock. clearListener nulls the listener, so a notifier that runs after clearing does nothing.
 */
package tasks;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

public final class CallbackTask<TResult> implements ObservableTask<TResult>  {

    public final Object mLock = new Object();

    public final Executor mExecutor;

 
    @Nullable
    @GuardedBy("mLock")
    public CompleteListener<TResult> mCompleteListener;

    public CallbackTask(Executor executor, CompleteListener<TResult> completeListener) {
        mExecutor = executor;
        mCompleteListener = completeListener;
    }



    @Override
    public final void clearListener() {
        synchronized (mLock) {
            mCompleteListener = null;
        }
    }

    @Override
    public final void addOnCompleteListener(Task<TResult> task) {
        synchronized (mLock) {
            // Skips posting when the listener is already cleared; the notifier checks again under
            // the lock, because clearing can happen after this check.
            if (mCompleteListener == null) {
                return;
            }
        }

        mExecutor.execute(new CompleteNotifier(this, task));
    }


}
