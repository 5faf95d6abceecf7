// Stand-in for Play In-App Review's ReviewManager: the request and the launch both complete; each
// launch is counted in launchCount so a test can read it.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    /** Test hook: how many review flows were launched (a test may reset it). */
    public static int launchCount;

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        launchCount++;
        return Tasks.forResult(null);
    }
}
