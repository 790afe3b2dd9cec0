package com.e1c.mobile;

import android.view.ViewTreeObserver;

/**
 * Keeps the floating action mode placed over its view: before each draw of the view it asks the
 * mode to read the view's position in the window again.
 */
public final class ActionModePreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
	public final ActionModeOwner mode;

	public ActionModePreDrawListener(ActionModeOwner mode)
	{
		this.mode = mode;
	}

	@Override
	public final boolean onPreDraw()
	{
		mode.updateViewLocationInWindow();
		return true;
	}
}
