package com.e1c.mobile.google;

import availability.ApiAvailabilityLookup;
import availability.PlayServicesVersion;

import api.ApiOptions;
import api.ApiSettings;

import checks.Preconditions;

import location.GeofencingApiClient;
import location.LocationApi;

import geofence.GeofenceBuilder;

import receiver.BaseReceiver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.internal.location.zzdh;
import com.google.android.gms.location.GeofencingRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Re-registers every geofence stored in "geofences.dat" after the device boots, using the same
 * builder settings as GeofenceTools.addMonitoredRegion.
 */
public class BootCompleteReceiver extends BaseReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Any other broadcast action is ignored.
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                // 0 means the Google Play services are available
                if (ApiAvailabilityLookup.instance.getAvailabilityStatus(context, PlayServicesVersion.versionCode) == 0) {
                    final ArrayList geofences = new ArrayList<>();
                    final SharedPreferences preferences = context.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE);
                    Set<Map.Entry<String, ?>> ps = preferences.getAll().entrySet();
                    Iterator<Map.Entry<String, ?>> it_prefs = ps.iterator();
                    GeofenceTools.SimpleGeofence geofence;
                    while (it_prefs.hasNext()) {
                        Map.Entry<String, ?> e = it_prefs.next();
                        // Entries that fail to decode yield null and are skipped, so a single bad
                        // entry does not stop the rest.
                        geofence = GeofenceTools.decodeGeofence(preferences.getString(e.getKey(), null));
                        if (geofence != null) {
                            GeofenceBuilder builder = new GeofenceBuilder();
                            String requestId = geofence.geofenceId;
                            // Throws for a stored geofence without an id, which aborts the whole
                            // receiver call.
                            Preconditions.checkNotNull(requestId, "Request ID can't be set to null");
                            builder.requestId = requestId;
                            builder.setCircularRegion(geofence.latitude, geofence.longitude, geofence.radius);
                            // never expires
                            builder.expirationDuration = -1L;
                            // enter and exit transitions
                            builder.transitionTypes = 3;
                            geofences.add(builder.build());
                        }
                    }
                    // With no decodable entries no client is created and no request is sent.
                    if (geofences.size() > 0) {
                        GeofencingApiClient mk = new GeofencingApiClient(context, null, LocationApi.API,
                                ApiOptions.NO_OPTIONS, ApiSettings.DEFAULT);
                        ArrayList checkedGeofences = new ArrayList<>();
                        // This is always true here; the loop drops null items and keeps only built
                        // geofences.
                        if (!geofences.isEmpty()) {
                            for (zzdh item : (ArrayList<zzdh>) geofences) {
                                if (item != null) {
                                    Preconditions.checkArgument("Geofence must be created using Geofence.Builder.",
                                            item instanceof zzdh);
                                    checkedGeofences.add(item);
                                }
                            }
                        }
                        // Cannot fail after the size check above unless every built item was null.
                        Preconditions.checkArgument("No geofence has been added to this request.", !checkedGeofences.isEmpty());
                        // initial trigger on entering the region
                        GeofencingRequest request = new GeofencingRequest(checkedGeofences, 1, "", null);
                        // Must match the intent GeofenceTools uses, so transitions after reboot
                        // reach the same receiver.
                        PendingIntent pend = GeofenceTools.createPendingIntent(context);
                        mk.addGeofences(request, pend);
                    }
                }
            }
        }
    }
}
