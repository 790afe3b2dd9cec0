/*
 * ServiceConnection whose kind picks which owner receives the bound foreground service. Kind 0
 * stores the LocationForegroundService in a LocationTools, kind 1 stores the
 * AudioForegroundService in an AudioTrackImpl, and every other kind stores it in a
 * MultimediaToolsImpl. On disconnect the same field is set back to null.
 */
package com.e1c.mobile;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ServiceConnectionBinding implements ServiceConnection
{
    public final int kind;
    public final LifecycleListener target;

    public ServiceConnectionBinding(LifecycleListener target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The target and the binder must match the kind, or these casts throw ClassCastException.
        switch (kind)
        {
        case 0:
            ((LocationTools)target).foregroundService = ((LocationServiceBinder)binder).service;
            return;
        case 1:
            ((AudioTrackImpl)target).foregroundService = ((AudioServiceBinder)binder).service;
            return;
        default:
            ((MultimediaToolsImpl)target).foregroundService = ((AudioServiceBinder)binder).service;
            return;
        }
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        switch (kind)
        {
        case 0:
            ((LocationTools)target).foregroundService = null;
            return;
        case 1:
            ((AudioTrackImpl)target).foregroundService = null;
            return;
        default:
            ((MultimediaToolsImpl)target).foregroundService = null;
            return;
        }
    }
}
