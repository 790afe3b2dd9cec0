/*
 * Static helpers for native code: checkServices reports whether Google Play services are usable,
 * and showInputAppRate starts the in-app review flow and hands its result to ReviewFlowCallback.
 */
package com.e1c.mobile.google;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import reviewcallback.ReviewFlowCallback;

public class Utils {

    @Keep
    public static boolean checkServices(Activity activity) {
        final int version = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        final GoogleApiAvailabilityLight lookup = GoogleApiAvailabilityLight.getInstance();
        final int status = lookup.isGooglePlayServicesAvailable(activity.getApplicationContext(), version);
        // 0 means the Google Play services are available
        return status == 0;
    }

    @Keep
    public static void showInputAppRate(Activity activity) {
        Context activityContext = activity.getApplicationContext();
        // Falls back to the activity when no application context is available.
        if (activityContext == null) {
            activityContext = activity;
        }
        ReviewManager reviewManager = ReviewManagerFactory.create(activityContext);
        // Without the Play Store the flow fails at once with error -1 instead of reaching it.
        final Task reviewFlow = reviewManager.requestReviewFlow();
        // The callback gets the manager and the activity as well as the completed task; the flow
        // request itself needs only a context.
        reviewFlow.addOnCompleteListener(new ReviewFlowCallback(reviewManager, 5, activity));
    }
}
