/*
 * Re-registers every stored geofence with location services after the device boots, since
 * registrations do not survive a reboot. It reads each record from the "geofences.dat" preferences
 * that GeofenceOperationCallback writes and decodes it with GeofenceTools.decodeGeofence. Each
 * region is built with the same settings GeofenceTools.addMonitoredRegion uses, and all of them go
 * out in one request whose PendingIntent comes from GeofenceTools.createPendingIntent, so
 * transitions keep reaching GeofenceBroadcastReceiver. Nothing is reported back to native code.
 */
package com.e1c.mobile.google;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import android.content.BroadcastReceiver;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Any other action, or a null intent, does nothing.
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                // 0 means the Google Play services are available
                if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0) {
                    final ArrayList geofences = new ArrayList<>();
                    final SharedPreferences preferences = context.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE);
                    Set<? extends Map.Entry<String, ?>> ps = preferences.getAll().entrySet();
                    Iterator<? extends Map.Entry<String, ?>> it_prefs = ps.iterator();
                    GeofenceTools.SimpleGeofence geofence;
                    while (it_prefs.hasNext()) {
                        Map.Entry<String, ?> e = it_prefs.next();
                        // A record that fails to decode, such as a non-Base64 value, comes back
                        // null and is skipped rather than stopping the loop.
                        geofence = GeofenceTools.decodeGeofence(preferences.getString(e.getKey(), null));
                        if (geofence != null) {
                            Geofence.Builder builder = new Geofence.Builder();
                            String requestId = geofence.geofenceId;
                            builder.setRequestId(requestId);
                            builder.setCircularRegion(geofence.latitude, geofence.longitude, geofence.radius);
                            // never expires
                            builder.setExpirationDuration(-1L);
                            // enter and exit transitions
                            builder.setTransitionTypes(3);
                            geofences.add(builder.build());
                        }
                    }
                    // With no decodable record, no request is built and no PendingIntent is
                    // created.
                    if (geofences.size() > 0) {
                        GeofencingClient mk = LocationServices.getGeofencingClient(context);
                        // Drops null items and keeps only built geofences; throws when none is left.
                        // initial trigger on entering the region
                        GeofencingRequest request = new GeofencingRequest.Builder().setInitialTrigger(1).addGeofences(geofences).build();
                        // This uses the same target and request code 0 as GeofenceTools, so
                        // FLAG_UPDATE_CURRENT yields the one shared PendingIntent.
                        PendingIntent pend = GeofenceTools.createPendingIntent(context);
                        // The returned task has no listeners, so a failed registration goes
                        // unnoticed here.
                        mk.addGeofences(request, pend);
                    }
                }
            }
        }
    }
}
