/*
 * Handles uncaught exceptions by printing the stack trace, passing its text to ErrorActivity under
 * the "stack" extra, and then ending the process with status 1.
 */
package com.e1c.mobile;

import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	public final E1cApplication app;

	public CrashHandler(E1cApplication app) {
		this.app = app;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		e.printStackTrace();
		Intent i = new Intent(this.app, ErrorActivity.class);
		// NEW_TASK is required because the activity is started from the application context, not
		// from an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("stack", writer.toString());
		i.setPackage(this.app.getPackageName());
		this.app.startActivity(i);
		System.exit(1);
	}
}
