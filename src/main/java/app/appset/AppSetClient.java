/*
 * Binds to the AppSet remote service for the RemoteServiceClient base. It declares the service
 * descriptor, start action, minimum version and feature list. asInterface wraps the returned
 * IBinder in an AppSetServiceProxy, and all constructor arguments pass straight through to the
 * base.
 */
package app.appset;

import api.PayLibRepository;
import api.PushService;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;

import appsetid.AppSetFeatures;

import client.PendingPermissionRequest;
import client.RemoteServiceClient;

/**
 *
 * Клиент для связи с сервисом AppSet.
 */
public final class AppSetClient extends RemoteServiceClient {

    public AppSetClient(Context context, Looper looper, int i, PendingPermissionRequest pendingPermissionRequest, PayLibRepository pushService, PushService navigationController) {
        super(context, looper, i, pendingPermissionRequest, pushService, navigationController);
    }

    @Override
    public final IInterface asInterface(IBinder iBinder) {
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        // A same-process binder's local interface is reused when it is already an
        // AppSetServiceProxy; otherwise a new proxy wraps the raw binder.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.appset.internal.IAppSetService");
        return queryLocalInterface instanceof AppSetServiceProxy ? (AppSetServiceProxy) queryLocalInterface : new AppSetServiceProxy(iBinder);
    }

    @Override
    public final Feature[] getApiFeatures() {
        return AppSetFeatures.FEATURES;
    }

    @Override
    public final String getServiceDescriptor() {
        // Must match the descriptor string queried in asInterface.
        return "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override
    public final int getMinApkVersion() {
        // The same value AppSetApi passes to its version check before it submits a request.
        return 212800000;
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.appset.service.START";
    }

    @Override
    public final boolean usesStartServiceAction() {
        return true;
    }
}
