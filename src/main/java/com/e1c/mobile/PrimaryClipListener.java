/*
 * Forwards each primary clip change to the engine as one native call with no arguments.
 */
package com.e1c.mobile;

import android.content.ClipboardManager;

/**
 * The clipboard change listener that Clipboard.setClipboardListener registers: tells the engine
 * that the primary clip changed.
 */
public final class PrimaryClipListener
	implements ClipboardManager.OnPrimaryClipChangedListener
{
	@Override
	public void onPrimaryClipChanged()
	{
		Clipboard.NativeOnClipboardChange();
	}
}
