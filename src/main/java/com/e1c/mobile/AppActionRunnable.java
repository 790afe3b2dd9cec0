/*
 * Runs one of three application actions chosen by the action code. Code 0 shuts down the native
 * side and finishes the activity, code 1 launches the pending intent for a result, and any other
 * code asks the user to enable Bluetooth.
 */
package com.e1c.mobile;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

public final class AppActionRunnable implements Runnable
{
	public final int action;
	
	public AppActionRunnable(int action)
	{
		this.action = action;
	}

	@Override
	public final void run()
	{
		switch (action)
		{
			case 0:
				App.NativeAppTerm();
				if (UIThread.executor != null) 
				{
					{
						try
						{
							UIThread.executor.shutdown();
							// Waits at most 10 seconds for the UI executor to drain. An interrupt
							// ends the wait early, and the field is cleared either way.
							UIThread.executor.awaitTermination(10000, TimeUnit.MILLISECONDS);
						}
						catch (InterruptedException e)
						{
						}
						UIThread.executor = null;
					}
				}
				App.NativeUnLoadLibs();

				// Forget all registered graphics objects.
				synchronized (GraphicsImpl.registeredObjects)
				{
					GraphicsImpl.registeredObjects.clear();
				}
	
				App.sActivity.finish();

				UIEdit.inflater = null;
				break;

			case 1:
				try
				{
					App.sActivity.startActivityForResult(App.pendingIntent, App.pendingRequestCode);
				}

				catch (Throwable th)
				{
					System.out.println("Activity not found: " + App.pendingIntent);
					System.out.println("error: " + th);
					// Processing the absence of activity.
					App.activityNotFound = true;
					// The flag records the failed launch, and the queue moves on to its next
					// request instead of waiting for a result.
					App.requestQueue.processNext();
				}
				// Cleared whether or not the launch succeeded.
				App.pendingIntent = null;
				break;

			default:
				try
				{
					Intent on = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					App.sActivity.startActivityForResult(on, 2000);
				}
				catch (ActivityNotFoundException e)
				{
					App.requestQueue.processNext();
				}
				break;
		}
	}
}
