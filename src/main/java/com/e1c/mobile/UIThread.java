/*
 * Bridges native code to threads: timers and work items go onto a shared scheduled executor as
 * PermissionRequestTask objects tagged 0 or 1, and UI work goes through the current activity's
 * runOnUiThread. Native attachment handles pass through as plain longs. The static executor must
 * be set before dispatchTimer or dispatchWorkItem is called.
 */
package com.e1c.mobile;

import android.app.Activity;

import androidx.annotation.Keep;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class UIThread
{
	public static ScheduledThreadPoolExecutor executor;

	public static void onTimer(long attachment)
	{
		timerCallback(attachment);
	}

	public static void onWorkItem(long attachment)
	{
		workItemCallback(attachment);
	}

	public static void syncHourglass()
	{
		NativeHourglassSync();
	}

	private static native void workItemCallback(long attachment);

	private static native void timerCallback(long attachment);

	private static native void NativeHourglassSync();

	private static native void PerformOnSystemThread(long attachment);

	@Keep
	public static void dispatchTimer(long attachment, long delay)
	{
		// The delay is in milliseconds, and the task is tagged 0 for timers.
		executor.schedule(new PermissionRequestTask(attachment, 0), delay, TimeUnit.MILLISECONDS);
	}

	@Keep
	public static void dispatchWorkItem(long attachment)
	{
		// The task is tagged 1 for work items and runs as soon as a pool thread is free.
		executor.execute(new PermissionRequestTask(attachment, 1));
	}

	@Keep
	public static void runOnUiThread(long attachment)
	{
		Activity activity = App.sActivity;
		// With no current activity the request is dropped and the attachment is never run.
		if (activity != null)
		{
			UiThreadDispatchTask task = new UiThreadDispatchTask();
			task.handle = attachment;
			activity.runOnUiThread(task);
		}
	}

	@Keep
	public static void syncHourglassOnUIThread()
	{
		Activity activity = App.sActivity;
		if (activity != null) activity.runOnUiThread(new UiThreadCallTask());
	}

	public static void performOnSystemThread(long attachment)
	{
		PerformOnSystemThread(attachment);
	}
}
