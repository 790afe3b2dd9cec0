/*
 * Base ServiceConnection that takes the SimpleForegroundService out of a ServiceBinder on bind,
 * keeps it in service until disconnect, and hands it to the subclass's onServiceReady.
 */
package com.e1c.mobile.videocalls;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class ForegroundServiceConnection implements ServiceConnection {
    public SimpleForegroundService service;

    public final void storeService(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        this.service = ((ServiceBinder) service).service;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.storeService(name, service);
        this.onServiceReady(this.service);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.service = null;
    }

    public abstract void onServiceReady(SimpleForegroundService service);
}
