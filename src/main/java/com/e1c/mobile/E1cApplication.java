/*
 * Installs the handler after super.onCreate, replacing any earlier default handler for every
 * thread of the process.
 */
package com.e1c.mobile;

import android.app.Application;

/**
 * The application class: from its start, an exception that no thread catches goes to CrashHandler,
 * which shows it in ErrorActivity.
 */
public class E1cApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
	}
}
