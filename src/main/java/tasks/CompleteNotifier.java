/*
 * Runnable that passes the completed task to a CallbackTask's listener, holding that task's mLock
 * so the listener cannot be cleared mid-call. It does nothing if the listener was already cleared.
 */
package tasks;

public final class CompleteNotifier implements Runnable {
    public final CallbackTask mCallbackTask;
 
    public final Task mCompletedTask;

    public CompleteNotifier(CallbackTask callbackTask, Task completedTask) {
        mCallbackTask = callbackTask;
        mCompletedTask = completedTask;
    }

    @Override
    public final void run() {
        synchronized (mCallbackTask.mLock) {
            if (mCallbackTask.mCompleteListener != null) {
                mCallbackTask.mCompleteListener.onComplete(mCompletedTask);
            }
        }
    }
}
