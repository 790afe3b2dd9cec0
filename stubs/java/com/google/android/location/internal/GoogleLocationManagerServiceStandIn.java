// Stand-in for Play services' location service, which is not on this machine: the service that the
// served location client (play-services-location 21.3.0) binds with the action
// "com.google.android.location.internal.GoogleLocationManagerService.START" in com.google.android.gms.
// Its broker answers the client's getService with the location service's binder and the one feature
// that the geofencing calls ask for; the service keeps the geofences that the app adds (at most 100,
// and only with the fine location permission) and removes (by request ids or by PendingIntent), and
// answers each call through the client's status callback. It follows no location, so it sends no
// crossing to a geofence's PendingIntent.
package com.google.android.location.internal;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleLocationManagerServiceStandIn extends Service {
    public static final String ACTION = "com.google.android.location.internal.GoogleLocationManagerService.START";
    private static final String DESCRIPTOR = "com.google.android.gms.location.internal.IGoogleLocationManagerService";
    private static final String CALLBACKS = "com.google.android.gms.common.internal.IGmsCallbacks";
    // IGmsCallbacks: the post-init answer that carries the service's features
    private static final int POST_INIT_WITH_FEATURES = 3;
    // the location service's calls that take a status callback
    private static final int ADD_GEOFENCES = 97;
    private static final int REMOVE_GEOFENCES = 98;
    private static final int MAX_GEOFENCES = 100;

    // request id -> the PendingIntent that the geofence's crossings go to
    private final Map<String, PendingIntent> geofences = new LinkedHashMap<>();

    private final Binder location = new Binder() {
        {
            attachInterface(null, DESCRIPTOR);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Other location calls, such as location updates or the last location, are refused
            // here; the real service answers them.
            if (code != ADD_GEOFENCES && code != REMOVE_GEOFENCES) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Status status;
            if (code == ADD_GEOFENCES) {
                GeofencingRequest request = data.readInt() != 0 ? GeofencingRequest.CREATOR.createFromParcel(data) : null;
                PendingIntent target = data.readInt() != 0 ? PendingIntent.CREATOR.createFromParcel(data) : null;
                status = add(request.getGeofences(), target);
            } else {
                // the removal request: request ids (1) or the PendingIntent (2)
                List<String> ids = null;
                PendingIntent target = null;
                if (data.readInt() != 0) {
                    int end = SafeParcelReader.validateObjectHeader(data);
                    while (data.dataPosition() < end) {
                        int header = SafeParcelReader.readHeader(data);
                        switch (SafeParcelReader.getFieldId(header)) {
                            case 1: ids = SafeParcelReader.createStringList(data, header); break;
                            case 2: target = SafeParcelReader.createParcelable(data, header, PendingIntent.CREATOR); break;
                            default: SafeParcelReader.skipUnknownField(data, header);
                        }
                    }
                }
                status = remove(ids, target);
            }
            IStatusCallback.Stub.asInterface(data.readStrongBinder()).onResult(status);
            reply.writeNoException();
            return true;
        }
    };

    private final IGmsServiceBroker.Stub broker = new IGmsServiceBroker.Stub() {
        @Override
        public void getService(IGmsCallbacks callbacks, GetServiceRequest request) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // Every getService request gets this binder and one feature; the real broker lists
                // many more location features.
                data.writeInterfaceToken(CALLBACKS);
                data.writeInt(0);
                data.writeStrongBinder(location);
                data.writeInt(1);
                int info = SafeParcelWriter.beginObjectHeader(data);
                SafeParcelWriter.writeTypedArray(data, 2, new Feature[] {new Feature("geofences_with_callback", 1)}, 0, false);
                SafeParcelWriter.finishObjectHeader(data, info);
                callbacks.asBinder().transact(POST_INIT_WITH_FEATURES, data, reply, 0);
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return broker;
    }

    /** The request ids of the geofences that the service keeps. */
    public synchronized List<String> requestIds() {
        return new ArrayList<>(geofences.keySet());
    }

    private synchronized Status add(List<Geofence> added, PendingIntent target) {
        // Only fine location is checked; the real service also needs background location on
        // Android 10 and later.
        if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Binder.getCallingPid(), Binder.getCallingUid()) != PackageManager.PERMISSION_GRANTED) {
            return new Status(GeofenceStatusCodes.GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION);
        }
        int fresh = 0;
        for (Geofence geofence : added) {
            fresh += geofences.containsKey(geofence.getRequestId()) ? 0 : 1;
        }
        if (geofences.size() + fresh > MAX_GEOFENCES) {
            return new Status(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES);
        }
        for (Geofence geofence : added) {
            // Only the request id and target are kept, dropping region, transitions and
            // expiration, so unlike the real service a geofence never expires.
            geofences.put(geofence.getRequestId(), target);
        }
        return Status.RESULT_SUCCESS;
    }

    // Ids that the service doesn't keep are passed over.
    private synchronized Status remove(List<String> ids, PendingIntent target) {
        if (ids != null && !ids.isEmpty()) {
            geofences.keySet().removeAll(ids);
        } else {
            geofences.values().removeIf(target::equals);
        }
        return Status.RESULT_SUCCESS;
    }
}
