/*
 * Keeps one outcome (result, exception, cancel flag) and a list of listener entries, all under
 * mLock. A producer settles it once through TaskCompletionSource, which calls complete(); that
 * drains the list and hands the task to each entry. add() queues an entry while the task is open
 * and otherwise notifies it at once. continueWith and continueWithTask chain tasks by attaching a
 * completion listener that settles a fresh TaskCompletionSource.
 */
package tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * The result of an asynchronous operation. Listeners run on the main thread; one added after
 * completion is told at once.
 */
public class Task<TResult> {

    /**
     * Posts each command to a Handler on the main Looper, so entries built with it run later on
     * the main thread, never inline.
     */
    public static final Executor MAIN_THREAD = new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };

    private final Object mLock = new Object();
    private final ArrayList<ObservableTask<TResult>> mListeners = new ArrayList<>();
    private boolean mComplete;
    private boolean mCanceled;
    private TResult mResult;
    private Exception mException;

    Task() {
    }

    public boolean isComplete() {
        synchronized (mLock) {
            return mComplete;
        }
    }

    public boolean isCanceled() {
        synchronized (mLock) {
            return mCanceled;
        }
    }

    public boolean isFailed() {
        synchronized (mLock) {
            // Cancellation outranks an exception: a canceled task is neither failed nor
            // successful.
            return mComplete && !mCanceled && mException != null;
        }
    }

    public boolean isSuccessful() {
        synchronized (mLock) {
            return mComplete && !mCanceled && mException == null;
        }
    }

    /**
     * Checks run in order (incomplete, canceled, failed), and a failure is rethrown unchecked with
     * the stored exception as its cause.
     */
    public TResult getResult() {
        synchronized (mLock) {
            if (!mComplete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (mCanceled) {
                throw new CancellationException("Task is already canceled.");
            }
            if (mException != null) {
                throw new RuntimeExecutionException(mException);
            }
            return mResult;
        }
    }

    public Exception getException() {
        synchronized (mLock) {
            return mException;
        }
    }

    public Task<TResult> addOnCompleteListener(CompleteListener<TResult> listener) {
        return add(new CallbackTask<>(MAIN_THREAD, listener));
    }

    /**
     * The activity is ignored; the listener is not tied to its lifecycle.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, CompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(SuccessListener<TResult> listener) {
        return add(new SuccessTask<>(MAIN_THREAD, listener));
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return add(new FailureListener<>(MAIN_THREAD, listener));
    }

    /**
     * The continuation runs once this task completes; what it returns, or throws, settles the
     * returned task.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWith(final Continuation<TResult, TContinuationResult> continuation) {
        final TaskCompletionSource<TContinuationResult> source = new TaskCompletionSource<>();
        // A null from the continuation still succeeds, settling the new task with null.
        addOnCompleteListener(task -> {
            try {
                source.setResult(continuation.then(task));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /**
     * Like continueWith, but the returned task follows the task that the continuation returns.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(final Continuation<TResult, Task<TContinuationResult>> continuation) {
        final TaskCompletionSource<TContinuationResult> source = new TaskCompletionSource<>();
        addOnCompleteListener(task -> {
            try {
                // If then returns null, the resulting NullPointerException is caught below and
                // fails the returned task.
                continuation.then(task).addOnCompleteListener(next -> {
                    if (next.isSuccessful()) {
                        source.setResult(next.getResult());
                    } else {
                        // A canceled inner task yields a fresh CancellationException, since its
                        // own stored exception may be null.
                        source.setException(next.isCanceled() ? new CancellationException() : next.getException());
                    }
                });
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    void complete(TResult result, Exception exception) {
        ArrayList<ObservableTask<TResult>> listeners;
        synchronized (mLock) {
            // A second settle throws, so an entry never sees two outcomes.
            if (mComplete) {
                throw new IllegalStateException("Task is already complete");
            }
            mComplete = true;
            mResult = result;
            mException = exception;
            // The list is copied and cleared under the lock, then entries are told outside it; an
            // add racing with completion either lands in this copy or sees mComplete and notifies
            // itself, so each entry is told exactly once.
            listeners = new ArrayList<>(mListeners);
            mListeners.clear();
        }
        for (ObservableTask<TResult> listener : listeners) {
            listener.addOnCompleteListener(this);
        }
    }

    /**
     * After completion the entry is told on the caller's thread; the entry may still hand off to
     * its own executor.
     */
    private Task<TResult> add(ObservableTask<TResult> listener) {
        synchronized (mLock) {
            if (!mComplete) {
                mListeners.add(listener);
                return this;
            }
        }
        listener.addOnCompleteListener(this);
        return this;
    }
}
