/*
 * Completion listener joining the two steps of an in-app review: the ReviewInfo that the request
 * task yields is passed, with the stored activity, to launchReviewFlow.
 */
package reviewcallback;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

/**
 * Hears the end of an in-app review request (kind 5): once the request gives a review, the review
 * flow is shown over the activity; a failed request shows nothing.
 */
public final class ReviewFlowCallback implements OnCompleteListener {
    public final ReviewManager manager;
    public final int kind;
    public final Activity activity;

    public ReviewFlowCallback(ReviewManager manager, int kind, Activity activity) {
        this.manager = manager;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onComplete(Task task) {
        // getResult is read only after success, since a failed task would throw from it; a
        // cancelled or failed request is dropped without notice.
        if (task.isSuccessful()) {
            manager.launchReviewFlow(activity, (ReviewInfo) task.getResult());
        }
    }
}
