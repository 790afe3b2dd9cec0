package com.e1c.mobile.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.e1c.mobile.LocalNotificationReceiver;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Target of the geofence PendingIntent created by GeofenceTools.createPendingIntent: each stored
 * geofence that a transition names is handed on as a local notification of its owner's infobase,
 * with the geofence's presentation as its text and the geofence's data.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError() || event.getTriggeringGeofences() == null) {
            return;
        }
        for (Geofence fence : event.getTriggeringGeofences()) {
            GeofenceTools.SimpleGeofence geofence = (GeofenceTools.SimpleGeofence) GeofenceTools.getMonitoredRegion(context, fence.getRequestId());
            if (geofence != null) {
                Intent notification = new Intent(context, LocalNotificationReceiver.class);
                notification.putExtra("text", geofence.getGeofencePresentation());
                notification.putExtra("base", geofence.owner);
                notification.putExtra("data", geofence.getGeofenceData());
                new LocalNotificationReceiver().onReceive(context, notification);
            }
        }
    }
}
