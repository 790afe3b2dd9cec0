/*
 * Each inset dispatch builds a ScreenInsets snapshot and compares it with the one kept in
 * activity.windowState. Only on a change does it store the snapshot and report its seven values to
 * native code.
 */
package com.e1c.mobile;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Tells the native side the area left free by the system bars, the cutout and the keyboard,
 * whenever the insets of the shown content change.
 */
public final class ContentInsetsListener implements OnApplyWindowInsetsListener
{
	public final App activity;

	public ContentInsetsListener(App activity)
	{
		this.activity = activity;
	}

	@Override
	public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets)
	{
		ScreenInsets state = new ScreenInsets(activity, insets);
		// Repeated insets with the same values are not reported again.
		if (!state.equals(activity.windowState))
		{
			activity.windowState = state;
			App.NativeOnDesktopVisibleAreaChanged(state.cutoutInset, state.leftInset, state.topInset,
					state.rightInset, state.bottomInset, state.width, state.height);
		}
		// The insets are returned unchanged, so they are not consumed here and still reach the
		// children.
		return insets;
	}
}
