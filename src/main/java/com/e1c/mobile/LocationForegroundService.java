/*
 * Hands every binding client the one binder made when the service is created, which carries the
 * service itself; the service adds no work of its own beyond being bound.
 */
package com.e1c.mobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that background location tracking binds while it runs; LocationTools moves it to the
 * foreground with the geolocation notification when the app goes to the background.
 */
public class LocationForegroundService extends Service
{
	public final IBinder binder = new LocationServiceBinder(this);

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
}
