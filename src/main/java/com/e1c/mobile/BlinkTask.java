/*
 * Each timer tick posts a mode-0 DeferredAction to the activity's UI thread, which flips visible
 * and recolours the shutter button.
 */
package com.e1c.mobile;

import java.util.TimerTask;

public final class BlinkTask extends TimerTask
{
	public boolean visible;
	public final CaptureActivity activity;

	public BlinkTask(CaptureActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.runOnUiThread(new DeferredAction(0, this));
	}
}
