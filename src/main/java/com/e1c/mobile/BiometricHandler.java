/*
 * Drives the fingerprint dialog's status line through a small message state machine on the
 * handler's thread. Messages 1 and 2 show error text in the error colour. Message 1 schedules
 * message 4 two seconds later to restore the touch-sensor prompt. Message 2 schedules message 3,
 * which dismisses the dialog and passes code 2 and the text to the callback.
 */
package com.e1c.mobile;

import android.os.Handler;
import android.os.Message;

public final class BiometricHandler
	extends Handler
{
	public final Biometrics.FingerprintDialog dialog;

	public BiometricHandler(Biometrics.FingerprintDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg)
	{
		final int what = msg.what;
		final Biometrics.FingerprintDialog dialog = this.dialog;

		switch (what)
		{
			case 2:
				// Show the message, then dismiss the dialog
				dialog.updateIcon(2);

				dialog.statusView.setTextColor(dialog.errorColor);
				dialog.statusView.setText((CharSequence) msg.obj);

				// Cancels a pending prompt reset so that an earlier restore cannot overwrite this
				// error text before its own delay runs.
				removeMessages(4);
				sendMessageDelayed(obtainMessage(3, 2, 0, msg.obj), 2000);
				break;

			case 1:
				// Show the message, then restore the sensor prompt
				dialog.updateIcon(2);

				dialog.statusView.setTextColor(dialog.errorColor);
				dialog.statusView.setText((CharSequence) msg.obj);

				removeMessages(4);
				sendMessageDelayed(obtainMessage(4), 2000);
				break;

			case 3:
				dialog.dismiss();
				// arg1 carries the result code; obj's text is passed on, or null when there is no
				// object.
				dialog.callback.onValue(msg.arg1, msg.obj != null ? msg.obj.toString() : null);
				break;

			case 4:
				dialog.updateIcon(1);

				dialog.statusView.setTextColor(dialog.defaultTextColor);
				dialog.statusView.setText(Utils.NativeLoadString("IDS_TOUCH_SENSOR"));
				break;
		}
	}
}
