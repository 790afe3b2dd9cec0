/*
 * Service that clients only bind: onBind hands every client the same AudioServiceBinder built
 * around this instance. If its process is killed, a start request is not redelivered
 * (START_NOT_STICKY).
 */
package com.e1c.mobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that audio recording binds while it runs; MultimediaToolsImpl moves it to the foreground
 * with the recording notification when the app goes to the background.
 */
public class AudioForegroundService extends Service
{
	public final IBinder binder = new AudioServiceBinder(this);

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return START_NOT_STICKY;
	}
}
