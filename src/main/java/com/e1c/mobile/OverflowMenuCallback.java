/*
 * Builds and places the shown toolbar again only when the decor view's size changes.
 */
package com.e1c.mobile;

import android.view.View;

/**
 * Listens to the window's decor view: when the window changes size while the toolbar shows, the
 * toolbar is built again for the new width and placed again.
 */
public final class OverflowMenuCallback implements View.OnLayoutChangeListener
{
	public final OverflowMenuHelper helper;

	public OverflowMenuCallback(OverflowMenuHelper helper)
	{
		this.helper = helper;
	}

	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		// Sizes are compared, not coordinates: a layout that only moves the view leaves the
		// toolbar as it is.
		boolean resized = right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop;
		if (resized && helper.overflowController.isShowing())
		{
			// Set before the call, so layoutOverflowItems builds the panels again for the new
			// width.
			helper.needsRebuild = true;
			helper.layoutOverflowItems();
		}
	}
}
