package com.e1c.mobile.google;

import availability.ApiAvailabilityLookup;
import availability.PlayServicesVersion;

import api.ApiException;

import playcore.PlayCoreLogger;
import playcore.ReviewServiceConnection;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.android.gms.common.api.Status;

import taskutil.Tasks;
import tasks.TaskCompletionSource;
import tasks.PendingOperation;

import review.ReviewService;
import review.ReviewTask;
import reviewerrors.ReviewErrorCodes;

import java.util.HashMap;
import java.util.Locale;

import healthcheck.ClientHealthCheck;
import reviewcallback.ReviewFlowCallback;

public class Utils {

    @Keep
    public static boolean checkServices(Activity activity) {
        final int version = PlayServicesVersion.versionCode;
        final ApiAvailabilityLookup lookup = ApiAvailabilityLookup.instance;
        final int status = lookup.getAvailabilityStatus(activity.getApplicationContext(), version);
        // 0 means the Google Play services are available
        return status == 0;
    }

    @Keep
    public static void showInputAppRate(Activity activity) {
        Context activityContext = activity.getApplicationContext();
        // Falls back to the activity when no application context exists.
        if (activityContext == null) {
            activityContext = activity;
        }
        ReviewService service = new ReviewService(activityContext);
        com.google.android.play.core.review.b_2 reviewManager = new com.google.android.play.core.review.b_2(service);
        ReviewService s = reviewManager.a;
        PlayCoreLogger logger = ReviewService.LOGGER;
        logger.info("requestInAppReview (%s)", s.packageName);

        final PendingOperation reviewFlow;
        // Without a connection the flow fails at once with error -1 instead of reaching the Play
        // Store.
        if (s.connection == null) {
            Object[] args = new Object[0];
            if (Log.isLoggable("PlayCore", Log.ERROR)) {
                Log.e("PlayCore", PlayCoreLogger.format(logger.tag,
                        "Play Store app is either not installed or not the official version", args));
            }
            Locale locale = Locale.getDefault();
            Integer errorCode = -1;
            HashMap messages = ReviewErrorCodes.MESSAGES;
            Integer errorKey = -1;
            // Message format, e.g. "Review Error(-1): <text> (<link>)", or empty text when the
            // code is unknown.
            String message = String.format(locale, "Review Error(%d): %s", errorCode,
                    !messages.containsKey(errorKey) ? ""
                    : (String) messages.get(errorKey)
                    + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                    + (String) ReviewErrorCodes.ANCHORS.get(errorKey) + ")");
            Status status = new Status(-1, message, null, null);
            reviewFlow = Tasks.forException(new ApiException(status));
        } else {
            TaskCompletionSource source = new TaskCompletionSource();
            ReviewServiceConnection connection = s.connection;
            ReviewTask requestTask = new ReviewTask(s, source, source, 0);
            synchronized (connection.lock) {
                // Sources are tracked under the lock so a lost connection can fail every pending
                // request.
                connection.pendingSources.add(source);
                source.task.addCompleteListener(new ClientHealthCheck(connection, source));
            }
            synchronized (connection.lock) {
                // Any earlier caller means the service is already bound.
                if (connection.connectionCount.getAndIncrement() > 0) {
                    PlayCoreLogger connectionLogger = connection.logger;
                    Object[] args = new Object[0];
                    if (Log.isLoggable("PlayCore", Log.DEBUG)) {
                        Log.d("PlayCore", PlayCoreLogger.format(connectionLogger.tag, "Already connected to the service.", args));
                    }
                }
            }
            ReviewTask bindTask = new ReviewTask(connection, source, requestTask, 1);
            // Binding and the request run on the connection handler's thread.
            connection.getHandler().post(bindTask);
            reviewFlow = source.task;
        }
        // The callback receives both success and failure of the review flow.
        reviewFlow.addCompleteListener(new ReviewFlowCallback(reviewManager, 5, activity));
    }
}
