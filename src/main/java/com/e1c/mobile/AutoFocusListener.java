/*
 * Auto-focus callback that ignores the outcome of every focus attempt.
 */
package com.e1c.mobile;

import android.hardware.Camera;

public final class AutoFocusListener implements Camera.AutoFocusCallback
{
	@Override
	public final void onAutoFocus(boolean success, Camera camera)
	{
		// Do nothing
	}
}
