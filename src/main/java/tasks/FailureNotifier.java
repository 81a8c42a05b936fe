package tasks;

public final class FailureNotifier implements Runnable {

    public final FailureListener task;

    public final Task mCompletedTask;

    public FailureNotifier(FailureListener task, Task completedTask) {
        this.task = task;
        mCompletedTask = completedTask;
    }

    @Override
    public final void run() {
        // Checked and called under the lock from getLock, so a listener cleared before this runs
        // is skipped.
        synchronized (FailureListener.getLock(task)) {
            if (FailureListener.getListener(task) != null) {
                FailureListener.getListener(task).onFailure(mCompletedTask.getException());
            }
        }
    }
}
