/*
 * Binder that carries the service instance, which ForegroundServiceConnection reads back on bind.
 */
package com.e1c.mobile.videocalls;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    public final SimpleForegroundService service;

    public ServiceBinder(SimpleForegroundService service) {
        this.service = service;
    }
}
