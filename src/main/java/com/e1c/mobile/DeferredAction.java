/*
 * Runnable whose behaviour is chosen by mode. Mode 0 treats target as a BlinkTask and switches the
 * shutter button's tint between two reds on each run. Any other mode treats target as a
 * MultimediaToolsImpl and reports to native code that audio recording stopped.
 */
package com.e1c.mobile;

public final class DeferredAction implements Runnable
{
	public final int mode;
	public final Object target;

	public DeferredAction(int mode, Object target)
	{
		this.mode = mode;
		this.target = target;
	}
	
	@Override
	public final void run()
	{
		switch(mode)
		{
			case 0:
				BlinkTask bt = (BlinkTask)target;
				bt.visible = !bt.visible;
				CaptureActivity activity = bt.activity;
				activity.shutterButton.setColorFilter(bt.visible ? 0xFFFD3B31 : 0xFFA62720);
				activity.shutterButton.postInvalidate();
				break;
			default:
				MultimediaToolsImpl impl = (MultimediaToolsImpl)target;
				impl.toString();
				MultimediaToolsImpl.NativeOnStopAudioRecording(impl.nativeHandle);
				break;
		}
	}
}
