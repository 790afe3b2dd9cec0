/*
 * Thin static wrapper over android.util.Log with one method per level.
 */
package logging;

import android.util.Log;

/**
 * The log of the location services: each line under its tag, at its level, in the Android log.
 */
public class Logger
{
	public static void debug(String tag, String message)
	{
		Log.d(tag, message);
	}

	public static void info(String tag, String message)
	{
		Log.i(tag, message);
	}

	/**
	 * Writes at debug level, the same as debug.
	 */
	public static void log(String tag, String message)
	{
		Log.d(tag, message);
	}

	public static void error(String tag, String message)
	{
		Log.e(tag, message);
	}
}
