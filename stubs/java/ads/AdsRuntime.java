package ads;

import android.util.Log;

/**
 * Plain stand-in for the ads SDK's runtime (the ad service itself can't be had): only its error
 * reporter, which writes what it is given to the Android log.
 */
public final class AdsRuntime
{
	/**
	 * One shared instance exposes one error reporter.
	 */
	public static final AdsRuntime instance = new AdsRuntime();

	public final ErrorReporter errorReporter = new ErrorReporter();

	public static final class ErrorReporter
	{
		public void report(String where, Throwable error)
		{
			Log.e("Ads", where, error);
		}
	}
}
