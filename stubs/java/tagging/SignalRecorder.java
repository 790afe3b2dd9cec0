package tagging;

import java.util.ArrayDeque;

/**
 * Plain stand-in for the ads SDK's recorder of an ad page's touch signals (the ad service itself
 * can't be had): the buffer of signals, newest first, locked by whoever writes it.
 */
public final class SignalRecorder
{
	public static final class SignalBuffer
	{
		public final ArrayDeque<Object> a = new ArrayDeque<>();
	}

	public final SignalBuffer signalBuffer = new SignalBuffer();
}
