// Stand-in for Play Core's ReviewManager: a local in-app review. The flow is a rating dialog over
// the activity; its tasks complete on the main looper.
package com.google.android.play.core.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.RatingBar;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Task<ReviewInfo> task = new Task<>();
        mMainHandler.post(() -> task.setResult(new ReviewInfo()));
        return task;
    }

    /** The task completes when the user closes the dialog, whatever was rated. */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Task<Void> task = new Task<>();
        mMainHandler.post(() -> {
            RatingBar stars = new RatingBar(activity);
            stars.setNumStars(5);
            stars.setStepSize(1);
            new AlertDialog.Builder(activity)
                    .setTitle("Rate " + activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                    .setView(stars)
                    .setPositiveButton("Submit", null)
                    .setNegativeButton("Not now", null)
                    .setOnDismissListener(dialog -> task.setResult(null))
                    .show();
        });
        return task;
    }
}
