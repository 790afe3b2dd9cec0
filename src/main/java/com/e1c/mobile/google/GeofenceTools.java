/*
 * Manages circular geofence regions for native code. The in-memory geofences list mirrors the
 * "geofences.dat" preferences, where each region is kept as a Base64 Java-serialized
 * SimpleGeofence keyed by its id. Adding and removing start GeofencingClient tasks, and the list
 * and stored records change only in their listeners, GeofenceOperationCallback and
 * GeofenceFailureListener, which report through NativeOnOperationFinished with the static
 * nativeHandle. lastGeofence and removedGeofences carry the pending operation's regions to those
 * listeners, so the next operation should start only after the previous one is reported.
 * BootCompleteReceiver and GeofenceBroadcastReceiver read the same records.
 */
package com.e1c.mobile.google;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.Keep;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class GeofenceTools {
    /**
     * Static and shared by every instance and listener; each constructor overwrites it, so all
     * results go to the handle of the most recently built instance.
     */
    public static long nativeHandle = 0;
    public final Activity activity;
    /**
     * Record stored for each region. With no declared serialVersionUID, changing its fields
     * changes the computed one, and earlier records then fail to decode and are skipped as null.
     */
    public static class SimpleGeofence implements Serializable {
        public final String geofenceId;
        public final double latitude;
        public final double longitude;
        public final float radius;
        public final String geofenceData;
        public final String geofencePresentation;
        public final String owner;

        public SimpleGeofence(String geofenceId, double latitude, double longitude, float radius, String geofenceData, String geofencePresentation, String owner) {
            this.geofenceId = geofenceId;
            this.latitude =latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.geofenceData = geofenceData;
            this.geofencePresentation = geofencePresentation;
            this.owner = owner;
        }
        @Keep
        public String getGeofenceData() {
            return this.geofenceData;
        }
        @Keep
        public String getGeofenceID() {
            return this.geofenceId;
        }
        @Keep
        public String getGeofencePresentation() {
            return this.geofencePresentation;
        }
        @Keep
        public double getLatitude() {
            return this.latitude;
        }
        @Keep
        public double getLongitude() {
            return this.longitude;
        }
        @Keep
        public float getRadius() {
            return this.radius;
        }
    };

    /**
     * Filled from storage in the constructor and updated only by the task listeners, never
     * directly by the add or remove methods.
     */
    public final ArrayList<SimpleGeofence> geofences = new ArrayList<>();
    public final SharedPreferences preferences;
    public final GeofencingClient geofencingClient;
    public PendingIntent pendingIntent;
    /**
     * Region of the add in flight; the success callback reads it when it runs, and it is set to
     * null on failure.
     */
    public SimpleGeofence lastGeofence;
    /**
     * Regions of the removal in flight; each clear or remove call replaces it, and the success
     * callback reads it.
     */
    public ArrayList<SimpleGeofence> removedGeofences;

    public static native  void NativeOnOperationFinished(long nativeHandle, boolean result);

    /**
     * Any failure, including a null string, bad Base64, an object of another class or a class
     * mismatch, is caught and gives null.
     */
    public static SimpleGeofence decodeGeofence(String str) {
        SimpleGeofence sgf = null;
        try {
            byte[] data = Base64.decode(str, Base64.DEFAULT);
            ObjectInputStream ois = new ObjectInputStream(
                    new ByteArrayInputStream(data));
            sgf = (SimpleGeofence) ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sgf;
    }

    public static PendingIntent createPendingIntent(Context context) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // On Android 12 and later the intent must be mutable so location services can fill in the
        // transition details.
        flags |= (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0;
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class).setPackage(context.getPackageName());
        // Request code 0 and the same component give one PendingIntent for the app, which
        // FLAG_UPDATE_CURRENT reuses.
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    @Keep
    public static Object getMonitoredRegion(Context context, String geofenceID) {
        return decodeGeofence(context.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE).getString(geofenceID, null));
    }

    @Keep
    public GeofenceTools(Activity parentActivity, long nativeHandleNum) {
        activity = parentActivity;
        nativeHandle = nativeHandleNum;
        geofencingClient = LocationServices.getGeofencingClient(parentActivity);
        preferences = activity.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE);
        Set<? extends Map.Entry<String, ?>> ps = preferences.getAll().entrySet();
        Iterator<? extends Map.Entry<String, ?>> it_prefs = ps.iterator();
        SimpleGeofence geofence;
        while (it_prefs.hasNext()) {
            Map.Entry<String, ?> e = it_prefs.next();
            geofence = decodeGeofence(preferences.getString(e.getKey(), null));
            if (geofence != null) {
                geofences.add(geofence);
            }
        }
    }

    @SuppressLint({"ApplySharedPref", "MissingPermission"})
    @Keep
    public void addMonitoredRegion(String geofenceID, double lat, double lng, double rad,
                                   String geofenceData, String geofencePresentation, String owner) {
        // The radius is narrowed to float for the builder, and this region replaces any earlier
        // pending one.
        lastGeofence = new SimpleGeofence(geofenceID, lat, lng, (float) rad, geofenceData, geofencePresentation, owner);
        ArrayList geofenceList = new ArrayList<>();
        SimpleGeofence geofence = lastGeofence;
        Geofence.Builder builder = new Geofence.Builder();
        String requestId = geofence.geofenceId;
        builder.setRequestId(requestId);
        builder.setCircularRegion(geofence.latitude, geofence.longitude, geofence.radius);
        // never expires
        builder.setExpirationDuration(-1L);
        // enter and exit transitions
        builder.setTransitionTypes(3);
        geofenceList.add(builder.build());
        // initial trigger on entering the region
        GeofencingRequest trigger = new GeofencingRequest.Builder().setInitialTrigger(1).addGeofences(geofenceList).build();
        if (pendingIntent == null) {
            pendingIntent = createPendingIntent(activity);
        }
        Task<Void> add = geofencingClient.addGeofences(trigger, pendingIntent);
        // Operation 0 persists lastGeofence; operation 1 routes to the removal branch of the
        // callback on failure paths.
        // Ties the listener to the activity lifecycle so it is dropped when the activity stops.
        add.addOnSuccessListener(activity, new GeofenceOperationCallback(this, 0));
        // The task calls only onFailure on this listener, which clears lastGeofence and reports
        // false; the operation value is not read there.
        add.addOnFailureListener(activity, new GeofenceOperationCallback(this, 1));
    }

    @Keep
    public void clearMonitoredRegions(String owner) {
        // Matching regions are remembered so the success callback can drop them from the list and
        // storage.
        removedGeofences = new ArrayList<>();
        Iterator<SimpleGeofence> it_geo = geofences.iterator();
        ArrayList<String> toRemove = new ArrayList<>();
        SimpleGeofence geo;
        while (it_geo.hasNext()) {
            geo = it_geo.next();
            // The match is exact and case-sensitive; a null owner argument throws.
            if (geo.owner.contentEquals(owner)) {
                toRemove.add(geo.getGeofenceID());
                removedGeofences.add(geo);
            }
        }
        // If no region belongs to the owner, native code is told false at once.
        removeGeofences(toRemove);
    }

    @Keep
    public Object[] getMonitoredRegions(String owner) {
        ArrayList<SimpleGeofence> regions = new ArrayList<>();
        Iterator<SimpleGeofence> it_geo = geofences.iterator();
        while (it_geo.hasNext()) {
            SimpleGeofence geo = it_geo.next();
            if (geo.owner.contentEquals(owner)) {
                regions.add(geo);
            }
        }
        // Sorted by presentation, ignoring case; the returned array is typed SimpleGeofence[]
        // though it is declared Object[].
        Collections.sort(regions, new GeofenceComparator());
        SimpleGeofence[] regionsArray = new SimpleGeofence[regions.size()];
        regions.toArray(regionsArray);
        return regionsArray;
    }

    @Keep
    public boolean checkRegionsAddingPossibility(int regionsCount_) {
        // 100 caps the total across every owner: with 97 regions held, a request for 3 more passes
        // and a request for 4 fails.
        return regionsCount_ <= (100 - geofences.size());
    }

    @Keep
    public void removeMonitoredRegion(String[] geofenceIDs) {
        removedGeofences = new ArrayList<>();
        Iterator<SimpleGeofence> it_geo;
        ArrayList<String> toRemove = new ArrayList<>();
        // Each id scans the whole list; ids not held are skipped, and an id given twice records
        // its region twice.
        for (String id : geofenceIDs) {
            it_geo = geofences.iterator();
            while (it_geo.hasNext()) {
                SimpleGeofence geo = it_geo.next();
                if (id.contentEquals(geo.getGeofenceID())) {
                    toRemove.add(id);
                    removedGeofences.add(geo);
                }
            }
        }
        removeGeofences(toRemove);
    }

    public final void removeGeofences(ArrayList geofenceIDs) {
        if (geofenceIDs.size() > 0) {
            // Location services remove by id only; the cached records stay until the success
            // callback runs.
            Task<Void> remove = geofencingClient.removeGeofences((ArrayList<String>) geofenceIDs);
            remove.addOnSuccessListener(activity, new GeofenceOperationCallback(this, 2));
            remove.addOnFailureListener(activity, new GeofenceFailureListener());
        } else {
            // An empty list never reaches location services, and native code is told false rather
            // than true.
            NativeOnOperationFinished(nativeHandle, false);
        }
    }
}
