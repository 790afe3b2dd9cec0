/*
 * Receives binder callbacks from a remote service and passes each one to ResultDispatcher.deliver
 * as a Status with the stored callback, plus an IdInfo where one is sent. The constructor's type
 * picks the interface descriptor attached to the binder, and onTransact branches on the same
 * value. Type 0 reads a status and an AppSet id record for transaction 1, while any other type
 * handles transactions 1, 2 and 3 by reading a status code and mapping it. In both branches, codes
 * above 16777215 go to Binder's own handling first, and lower codes must carry the matching
 * interface token.
 */
package app.appset;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;

import appsetid.IdInfo;

import parcels.ParcelReader;

import results.ResultDispatcher;

import tasks.PayLibRepository;

public final class AppSetIdCallbackStub extends Binder implements IInterface {

    public final PayLibRepository callback;
    public final int callbackType;

    /**
     * Type 1 attaches the geofencer callback descriptor, and every other value, including 0,
     * attaches the AppSet id callback descriptor; callback is stored the same way in both cases.
     */
    public AppSetIdCallbackStub(PayLibRepository fragment, int type) {
        this.callbackType = type;

        switch (this.callbackType)
        {

            case 1:
                callback = fragment;
                attachInterface(this, "com.google.android.gms.location.internal.IGeofencerCallbacks");
                break;

            default:
                callback = fragment;
                attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
                break;
        }

    }


    @Override
    public final IBinder asBinder() {

        // Every type returns the stub itself.
        switch (this.callbackType)
        {
            default:
                return this;
        }
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        switch (this.callbackType)
        {
            case 0:
                // Codes above 16777215 are offered to Binder.onTransact first; if that returns
                // false, processing continues with the code checks below.
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    // Parcel.enforceInterface throws SecurityException when the caller's interface
                    // token differs from the descriptor attached in the constructor.
                    data.enforceInterface(getInterfaceDescriptor());
                }
                if (code == 1) {
                    // Each parcelable is preceded by an int flag, and 0 means null with nothing
                    // further read for it.
                    Status status = data.readInt() == 0 ? null : Status.CREATOR.createFromParcel(data);
                    zzc idInfo = data.readInt() == 0 ? null : zzc.CREATOR.createFromParcel(data);
                    // IdInfo is built from the record's a and b fields; a null record passes null
                    // to the dispatcher alongside the status.
                    ResultDispatcher.deliver(
                            status,
                            idInfo != null ? new IdInfo(idInfo.a, idInfo.b) : null,
                            callback);
                    return true;
                }

                // Transaction codes other than 1 return false in this branch.
                return false;

            default:

            if (code > 16777215) {
                if (super.onTransact(code, data, reply, flags)) {
                    return true;
                }
            } else {
                data.enforceInterface(getInterfaceDescriptor());
            }

            PayLibRepository fragmentweakref = callback;
            if (code != 1) {
                if (code == 2) {
                    int statusCode = data.readInt();
                    data.createStringArray();
                    ParcelReader.finishReading(data);
                    // Codes 0 and 1000 through 1005 are kept and any other value becomes 13, so
                    // 1003 passes through while 1006 or -1 becomes 13. Only a status is delivered,
                    // with no result object.
                    ResultDispatcher.deliver(new Status(statusCode == 0 || (statusCode >= 1000 && statusCode < 1006) ? statusCode : 13, null, null, null), null, fragmentweakref);
                    return true;
                } else if (code == 3) {
                    int readInt = data.readInt();
                    PendingIntent pendingIntent = data.readInt() == 0 ? null : PendingIntent.CREATOR.createFromParcel(data);
                    ParcelReader.finishReading(data);
                    ResultDispatcher.deliver(new Status(readInt == 0 || (readInt >= 1000 && readInt < 1006) ? readInt : 13, null, null, null), null, fragmentweakref);
                    return true;
                }

            } else {
                // Transaction 1 in this branch reads the same layout as transaction 2 and applies
                // the same code mapping.
                int statusCode = data.readInt();
                data.createStringArray();
                ParcelReader.finishReading(data);
                ResultDispatcher.deliver(new Status(statusCode == 0 || (statusCode >= 1000 && statusCode < 1006) ? statusCode : 13, null, null, null), null, fragmentweakref);
                return true;
            }

            // Codes other than 1, 2 and 3 return false.
            return false;
        }


    }
}
