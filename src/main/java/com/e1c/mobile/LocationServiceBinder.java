/*
 * Binder that hands the bound LocationForegroundService instance to the client that connects.
 */
package com.e1c.mobile;

import android.os.Binder;

public final class LocationServiceBinder extends Binder
{
    public final LocationForegroundService service;

    public LocationServiceBinder(LocationForegroundService service)
    {
        this.service = service;
    }
}
