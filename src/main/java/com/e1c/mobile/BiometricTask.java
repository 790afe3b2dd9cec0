/*
 * A runnable with two unrelated jobs, chosen by kind according to the constructor used. Kind 0
 * picks an authentication prompt by code: 2 shows the biometric prompt with the cipher, 3 shows
 * the device-credential prompt, and any other code reports 0 with no text to the callback at once.
 * Kind 1 computes a list diff from this task on the calling thread, then hands the result to the
 * holder's executor as a deferred task.
 */
package com.e1c.mobile;

import java.util.List;

import javax.crypto.Cipher;

import androidx.recyclerview.widget.DiffUtil;

import app.events.DeferredTask;
import tasks.ExecutorHolder;
import tasks.TaskBody;

public final class BiometricTask
	implements Runnable
{
	public final int kind;

	public final Object callback;

	public final Object value;

	public final Object text;

	public final int code;

	public BiometricTask(ExecutorHolder executor, List items, List values, int theme)
	{
		this.kind = 1;
		this.callback = executor;
		this.value = items;
		this.text = values;
		this.code = theme;
	}

	public BiometricTask(int code, Cipher cipher, String title, AuthCallback callback)
	{
		this.kind = 0;
		this.code = code;
		this.value = cipher;
		this.text = title;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		switch (kind)
		{
			case 0:
			{
				AuthCallback callback = (AuthCallback)this.callback;
				String title = (String)text;
				int code = this.code;

				if (code == 2)
					Biometrics.showBiometricPrompt((Cipher)value, title, callback);
				else if (code == 3)
					Biometrics.showDeviceCredentialPrompt(title, callback);
				else
					callback.onValue(0, null);

				break;
			}

			case 1:
			{
				ExecutorHolder de = (ExecutorHolder)callback;

				// calculateDiff runs synchronously on the current thread; only the DeferredTask is
				// queued on the executor.
				final DiffUtil.DiffResult costTask = DiffUtil.calculateDiff(new TaskBody(this));

				de.executor.execute(new DeferredTask(this, costTask, 6, false));

				break;
			}
		}
	}
}
