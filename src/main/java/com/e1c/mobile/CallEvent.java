/*
 * Turns each FingerprintManager callback into a Message on the dialog's BiometricHandler, so the
 * dialog reacts on that handler's thread. The message codes are: what 1 for help text, 2 for an
 * error text, 3 for the final status in arg1, and 4 for a pending prompt restore, which success
 * removes first.
 */
package com.e1c.mobile;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Fingerprint results for the fingerprint dialog (Android 6 to 8.1), handed on as messages of the
 * dialog's BiometricHandler: help shows a message and restores the prompt, an error shows its
 * message and then reports status 2, a cancel reports status 1 and a success status 0.
 */
public final class CallEvent
	extends FingerprintManager.AuthenticationCallback
{
	public final Biometrics.FingerprintDialog dialog;

	public CallEvent(Biometrics.FingerprintDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onAuthenticationError(int errorCode, CharSequence errString)
	{
		// Any other error code carries its text as obj, so the dialog can show it before reporting
		// status 2.
		BiometricHandler handler = dialog.authCallback;
		// The same codes as in BiometricAuthCallback count as cancelled.
		if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED
				|| errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED)
			handler.sendMessage(handler.obtainMessage(3, 1, 0, null));
		else
			handler.sendMessage(handler.obtainMessage(2, errString));
	}

	@Override
	public void onAuthenticationHelp(int helpCode, CharSequence helpString)
	{
		BiometricHandler handler = dialog.authCallback;
		// Help is not final: authentication keeps running and later delivers an error or a
		// success.
		handler.sendMessage(handler.obtainMessage(1, helpString));
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
	{
		BiometricHandler handler = dialog.authCallback;
		// A pending restore of the prompt would otherwise touch the dismissed dialog.
		handler.removeMessages(4);
		handler.sendMessage(handler.obtainMessage(3, 0, 0, null));
	}
}
