/*
 * Bridges the view tree's pre-draw pass to ActionModeOwner.updateViewLocationInWindow and always
 * returns true, so the draw is never cancelled.
 */
package com.e1c.mobile;

import android.view.ViewTreeObserver;

/**
 * Before each draw of the view that started a context action mode, lets the mode follow the view
 * with its toolbar.
 */
public final class ActionModePreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
	public final ActionModeOwner mode;

	public ActionModePreDrawListener(ActionModeOwner mode)
	{
		this.mode = mode;
	}

	@Override
	public boolean onPreDraw()
	{
		mode.updateViewLocationInWindow();
		return true;
	}
}
