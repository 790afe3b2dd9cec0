/*
 * Runs when a popup's dismiss animation ends. Mode 0 dismisses the popup window and also removes
 * every child of the content container. Any other mode only dismisses the window and leaves its
 * child views in place.
 */
package com.e1c.mobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class DismissAnimatorListener extends AnimatorListenerAdapter
{
	public final MenuItemOwner host;
	public final int mode;
	
	public DismissAnimatorListener(MenuItemOwner host, int mode)
	{
		super();
		this.mode = mode;
		this.host = host;
	}
	
	@Override
	public final void onAnimationEnd(Animator animation)
	{
		MenuItemOwner host = this.host;
		switch(mode)
		{
			case 0:
				host.popupWindow.dismiss();
				host.contentContainer.removeAllViews();
				break;
			default:
				host.popupWindow.dismiss();
				break;
		}
	}
}
