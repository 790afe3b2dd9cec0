package com.e1c.mobile.google;

import com.google.android.gms.tasks.Task;

import tasks.CompleteListenerType;
import tasks.FailureListenerType;

/**
 * Failure listener for geofence removals, reporting false to native code.
 */
public final class GeofenceFailureListener implements FailureListenerType, CompleteListenerType {

    @Override
    public void onFailure(Exception e) {
        GeofenceTools.NativeOnOperationFinished(GeofenceTools.nativeHandle, false);
    }

    @Override
    public void onComplete(Task task) {

    }
}
