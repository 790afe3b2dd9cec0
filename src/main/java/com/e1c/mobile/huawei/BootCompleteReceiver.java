/*
 * Handles a boot-completed broadcast by reading every geofence that GeofenceTools saved in the
 * same preferences file. Each one is rebuilt as a circular geofence with the same builder settings
 * addMonitoredRegion uses. All of them go to the geofence service in one request, aimed at the
 * same broadcast pending intent, so crossings again reach GeofenceBroadcastReceiver. Nothing is
 * done when the mobile services availability check returns a nonzero code.
 */
package com.e1c.mobile.huawei;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.location.Geofence;
import com.huawei.hms.location.GeofenceRequest;
import com.huawei.hms.location.GeofenceService;
import com.huawei.hms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.BroadcastReceiver;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if (intent == null)
            return;

        final String action = intent.getAction();
        if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            // Only a result of 0 lets the stored geofences be read and registered.
            if (HuaweiApiAvailability.getInstance().isHuaweiMobileNoticeAvailable(context.getApplicationContext()) != 0)
                return;

            final List<Geofence> geofences = new ArrayList<>();
            final SharedPreferences preferences = context.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE);
            final Map<String, ?> map = preferences.getAll();

            for(Map.Entry<String, ?> it : map.entrySet())
            {
                // Entries that fail to decode come back as null and are skipped, so one damaged
                // entry does not stop the rest.
                GeofenceTools.SimpleGeofence sgf = GeofenceTools.decodeGeofence(preferences.getString(it.getKey(), null));
                if (sgf != null)
                {
                    geofences.add(new Geofence.Builder()
                            .setUniqueId(sgf.getGeofenceID())
                            .setRoundArea(sgf.getLatitude(), sgf.getLongitude(), sgf.getRadius())
                            .setValidContinueTime(-1)
                            .setConversions(3)
                            .build());
                }
            }

            // create geofence request
            if (geofences.size() > 0) {
                // No request is sent when nothing was stored or nothing decoded.
                GeofenceService geofenceService = LocationServices.getGeofenceService(context);
                GeofenceRequest.Builder builder = new GeofenceRequest.Builder()
                        .setInitConversions(3);

                builder.createGeofenceList(geofences);
                // createPendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so this
                // resolves to the same pending intent the app registers. The task result is not
                // observed here, so native code is not notified on this path.
                geofenceService.createGeofenceList(builder.build(), GeofenceTools.createPendingIntent(context));
            }
        }
    }
}
