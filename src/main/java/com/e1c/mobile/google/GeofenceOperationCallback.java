/*
 * Applies the outcome of a GeofencingClient task to the state of the GeofenceTools that started
 * it, then reports true or false through the static NativeOnOperationFinished. Operation 0 appends
 * the pending lastGeofence to the in-memory list and stores it, Java-serialized and
 * Base64-encoded, under its id in the tools' preferences. Any other value drops every entry of
 * removedGeofences from both the list and storage. The stored format must match what
 * GeofenceTools.decodeGeofence reads.
 */
package com.e1c.mobile.google;

import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public final class GeofenceOperationCallback implements OnSuccessListener, OnFailureListener {

    public final int operation;
    public final GeofenceTools tools;

    public GeofenceOperationCallback(GeofenceTools fenceTools, int op) {
        operation = op;
        tools = fenceTools;
    }

    @Override
    public void onSuccess(Object data) {
        switch (operation) {
            case 0: {
                tools.geofences.add(tools.lastGeofence);
                final SharedPreferences.Editor editor = tools.preferences.edit();
                // The id is the preference key, so adding an id already stored replaces its record
                // while the list gains a second entry.
                final String str = tools.lastGeofence.getGeofenceID();
                final GeofenceTools.SimpleGeofence data_geo = tools.lastGeofence;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = null;
                String string_data = null;
                try {
                    oos = new ObjectOutputStream(baos);
                    oos.writeObject(data_geo);
                    oos.close();
                    byte[] arr = baos.toByteArray();
                    // Base64.DEFAULT here matches the flag decodeGeofence uses, so records
                    // round-trip.
                    string_data = new String(Base64.encode(arr, Base64.DEFAULT));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                editor.putString(str, string_data);
                // commit writes synchronously, so the record is on disk before native code hears
                // of success.
                editor.commit();
                GeofenceTools.NativeOnOperationFinished(GeofenceTools.nativeHandle, true);
                break;
            }
            case 1:
            // removeGeofences passes operation 2, which lands in this branch.
            default: {
                final SharedPreferences.Editor editor = tools.preferences.edit();
                int idx;
                for (GeofenceTools.SimpleGeofence geo : tools.removedGeofences) {
                    // An entry no longer in geofences (such as a repeated id) gives -1 from indexOf
                    // and is not removed from the list again.
                    idx = tools.geofences.indexOf(geo);
                    editor.remove(geo.getGeofenceID());
                    if (idx >= 0) {
                        tools.geofences.remove(idx);
                    }
                }
                editor.commit();
                GeofenceTools.NativeOnOperationFinished(GeofenceTools.nativeHandle, true);
                break;
            }
        }
    }

    @Override
    public void onFailure(Exception e) {
        // The failed region is dropped and nothing is stored.
        tools.lastGeofence = null;
        GeofenceTools.NativeOnOperationFinished(GeofenceTools.nativeHandle, false);
    }
}
