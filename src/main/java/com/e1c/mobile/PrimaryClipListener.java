package com.e1c.mobile;

import android.content.ClipboardManager;

/**
 * Registered by Clipboard.setClipboardListener: tells the native side that the clipboard changed.
 */
public final class PrimaryClipListener implements ClipboardManager.OnPrimaryClipChangedListener
{
	@Override
	public final void onPrimaryClipChanged()
	{
		Clipboard.NativeOnClipboardChange();
	}
}
