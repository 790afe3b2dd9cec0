package com.e1c.mobile.google;

import android.content.BroadcastReceiver;

/**
 * Target of the geofence PendingIntent created by GeofenceTools.createPendingIntent.
 */
public abstract class GeofenceBroadcastReceiver extends BroadcastReceiver {
}
