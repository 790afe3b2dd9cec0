/*
 * Reports a failed geofence removal as false through the static GeofenceTools.nativeHandle; the
 * in-memory list and stored records stay as they were, and onComplete does nothing.
 */
package com.e1c.mobile.google;

import com.google.android.gms.tasks.Task;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;

public final class GeofenceFailureListener implements OnFailureListener, OnCompleteListener {

    @Override
    public void onFailure(Exception e) {
        GeofenceTools.NativeOnOperationFinished(GeofenceTools.nativeHandle, false);
    }

    @Override
    public void onComplete(Task task) {

    }
}
