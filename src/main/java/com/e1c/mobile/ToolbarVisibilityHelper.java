/*
 * The flags are set from outside before update is called; each update decides from all five of
 * them again whether to show or hide.
 */
package com.e1c.mobile;

import android.view.View;

/**
 * Shows the floating toolbar of a context action mode only while the mode is active, no hide is
 * requested, the originating view is not moving, the content rectangle is on the screen and the
 * window has the focus; otherwise hides it.
 */
public final class ToolbarVisibilityHelper
{
	public final OverflowMenuHelper toolbar;
	public boolean hideRequested;
	public boolean moving;
	public boolean outOfBounds;
	public boolean windowFocused;
	public boolean active;

	public ToolbarVisibilityHelper(OverflowMenuHelper toolbar)
	{
		this.toolbar = toolbar;
	}

	public void update()
	{
		OverflowMenuHelper toolbar = this.toolbar;
		if (active && !hideRequested && !moving && !outOfBounds && windowFocused)
		{
			// The toolbar is laid out again when the window changes size.
			View decorView = toolbar.window.getDecorView();
			// Removed first, so repeated updates leave the listener registered only once.
			decorView.removeOnLayoutChangeListener(toolbar.menuCallback);
			decorView.addOnLayoutChangeListener(toolbar.menuCallback);
			// Lays the toolbar out again for the current state.
			toolbar.layoutOverflowItems();
		}
		else
		{
			toolbar.overflowController.hide();
		}
	}
}
