// Stand-in for Huawei Push Kit (com.huawei.hms.push), which no registry serves. A small working
// replacement: the service that the push service starts with an ACTION intent, carrying either a new
// token (EXTRA_TOKEN) or a message's data payload (EXTRA_DATA); it hands each to the app's subclass.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service
{
	public static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_DATA = "data";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION.equals(intent.getAction()))
		{
			if (intent.hasExtra(EXTRA_TOKEN))
				onNewToken(intent.getStringExtra(EXTRA_TOKEN));
			if (intent.hasExtra(EXTRA_DATA))
				onMessageReceived(new RemoteMessage(intent.getStringExtra(EXTRA_DATA)));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public void onMessageReceived(RemoteMessage message)
	{
	}

	public void onNewToken(String token)
	{
	}
}
