// Stand-in for the RuStore review SDK's review manager, which no registry serves: a plain one.
// There is no store here to rate the app in: a review can be asked for only where the RuStore app
// is installed, and its flow then ends at once, as when the user leaves the store's screen.
package handlers;

import android.content.Context;

import app.task.CompletableTask;
import app.task.DeferredResolver;

import reviewerrors.ReviewNotAvailableException;
import ru.rustore.sdk.review.model.ReviewInfo;
import utils.PackageChecks;

public final class DatabaseErrorHandler {
    private final Context context;

    /** The second argument is the constructor's mask of defaulted arguments; none are kept. */
    public DatabaseErrorHandler(Context context, int defaults) {
        this.context = context;
    }

    public CompletableTask requestReviewFlow() {
        CompletableTask task = new CompletableTask();
        DeferredResolver resolver = new DeferredResolver(task);
        if (PackageChecks.isInstalled(context, "ru.vk.store")) {
            resolver.complete(new ReviewInfo(context.getPackageName()));
        } else {
            resolver.completeExceptionally(new ReviewNotAvailableException("RuStore is not installed"));
        }
        return task;
    }

    public CompletableTask launchReviewFlow(ReviewInfo reviewInfo) {
        CompletableTask task = new CompletableTask();
        new DeferredResolver(task).complete(reviewInfo);
        return task;
    }
}
