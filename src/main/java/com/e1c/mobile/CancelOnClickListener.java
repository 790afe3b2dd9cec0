/*
 * The signal is cancelled before the listener is told, so the running authentication is already
 * stopped when the listener gets status 1 with a null error.
 */
package com.e1c.mobile;

import android.content.DialogInterface;
import android.os.CancellationSignal;

/**
 * Negative button of the biometric prompt: cancels the authentication and reports status 1
 * (cancelled by the user) to the listener.
 */
public final class CancelOnClickListener
	implements DialogInterface.OnClickListener
{
	public final CancellationSignal cancellationSignal;

	public final ValueCallback2 listener;

	public CancelOnClickListener(CancellationSignal cancellationSignal, ValueCallback2 listener)
	{
		this.cancellationSignal = cancellationSignal;
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		cancellationSignal.cancel();
		listener.onValue(1, null);
	}
}
