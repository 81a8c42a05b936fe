/*
 * Runnable that delivers the completed task's result to a SuccessTask's listener, holding that
 * task's mLock and skipping the call if the listener was cleared. The unchecked suppression covers
 * passing the result through raw types.
 */
package tasks;

public final class SuccessNotifier implements Runnable {

    public final SuccessTask mSuccessTask;

    public final Task mCompletedTask;

    public SuccessNotifier(SuccessTask successTask, Task completedTask) {
        mSuccessTask = successTask;
        mCompletedTask = completedTask;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void run() {
        synchronized (mSuccessTask.mLock) {
            if (mSuccessTask.mSuccessListener != null) {
                mSuccessTask.mSuccessListener.onSuccess(mCompletedTask.getResult());
            }
        }
    }
}
