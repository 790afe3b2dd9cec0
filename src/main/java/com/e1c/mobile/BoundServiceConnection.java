package com.e1c.mobile;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection of MultimediaToolsImpl to the AudioForegroundService that it binds while recording:
 * hands it the service once bound and clears it when the service goes away. Kind 2 is the number
 * that ServiceConnectionBinding gives the same job.
 */
public final class BoundServiceConnection implements ServiceConnection
{
	public final MultimediaToolsImpl tools;
	public final int kind;

	public BoundServiceConnection(MultimediaToolsImpl tools, int kind)
	{
		this.tools = tools;
		this.kind = kind;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		tools.foregroundService = ((AudioServiceBinder)binder).service;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		tools.foregroundService = null;
	}
}
