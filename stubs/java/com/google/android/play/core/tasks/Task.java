// Stand-in for Play Core's Task: the result of a local Play Core call, kept by the project's own
// tasks.Task, so listeners run on the main looper.
package com.google.android.play.core.tasks;

import tasks.TaskCompletionSource;

public class Task<ResultT> {
    private final TaskCompletionSource<ResultT> mSource = new TaskCompletionSource<>();

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        mSource.getTask().addOnCompleteListener(task -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return mSource.getTask().isSuccessful();
    }

    public ResultT getResult() {
        return mSource.getTask().getResult();
    }

    /** Completes the task; the local services call this. */
    public void setResult(ResultT result) {
        mSource.setResult(result);
    }
}
