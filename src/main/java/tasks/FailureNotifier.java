/*
 * Runnable that delivers the completed task's exception to a failure listener. It takes the lock
 * and the listener through FailureListener's static helpers and reads the listener again inside
 * the synchronized block, skipping the call when the listener is null.
 */
package tasks;

public final class FailureNotifier implements Runnable {

    public final FailureListener mFailureListener;

    public final Task mCompletedTask;

    public FailureNotifier(FailureListener failureListener, Task completedTask) {
        mFailureListener = failureListener;
        mCompletedTask = completedTask;
    }

    @Override
    public final void run() {
        synchronized (FailureListener.getLock(mFailureListener)) {
            if (FailureListener.getListener(mFailureListener) != null) {
                FailureListener.getListener(mFailureListener).onFailure(mCompletedTask.getException());
            }
        }
    }
}
