/*
 * Follows the overflow toggle animation. At start it disables the overflow button and makes both
 * panels visible so they show while animating. At the end it posts a BackgroundTask in mode 5 to
 * the content container.
 */
package com.e1c.mobile;

import android.view.View;
import android.view.animation.Animation;

public final class ToggleAnimationListener implements Animation.AnimationListener
{
	public final MenuItemOwner host;
	
	public ToggleAnimationListener(MenuItemOwner host)
	{
		this.host = host;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation)
	{
		View v = host.contentContainer;
		v.post(new BackgroundTask(5, this));
	}

	@Override
	public final void onAnimationRepeat(Animation animation)
	{
		
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{
		MenuItemOwner host = this.host;
		View trigger = host.overflowButton;
		trigger.setEnabled(false);
		
		View overlay = host.mainPanel;
		View tabRow = host.overflowPanel;
		overlay.setVisibility(View.VISIBLE);
		tabRow.setVisibility(View.VISIBLE);
	}
}
