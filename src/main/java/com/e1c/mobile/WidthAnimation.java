/*
 * Runs every frame while the overflow opens or closes: it changes the container's layout width and
 * pins the panels to the fixed edge so they slide with it; PositionAnimation reads the width it
 * sets.
 */
package com.e1c.mobile;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Resizes the toolbar's content container from its width to the width of the panel being opened
 * (mode 0: the overflow, mode 1: the main row), keeping its right edge in place (its left edge
 * with right-to-left text) and the panels still on the screen while it moves.
 */
public final class WidthAnimation extends Animation
{
	public final MenuItemOwner host;
	public final int targetWidth;
	public final int startWidth;
	public final float left;
	public final float right;
	public final int mainWidth;
	public final int overflowWidth;

	public WidthAnimation(MenuItemOwner host, int targetWidth, int startWidth, float left, float right, int mode)
	{
		this.host = host;
		this.targetWidth = targetWidth;
		this.startWidth = startWidth;
		this.left = left;
		this.right = right;
		// Mode 0 opens the overflow from the main row, so the main row's width is the start and
		// the overflow's the target; mode 1 swaps them.
		mainWidth = mode == 0 ? startWidth : targetWidth;
		overflowWidth = mode == 0 ? targetWidth : startWidth;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		MenuItemOwner host = this.host;
		View container = host.contentContainer;
		// Example: from 400 to 600 at time 0.25 gives 450; the cast truncates toward zero.
		int width = startWidth + (int) (interpolatedTime * (targetWidth - startWidth));
		ViewGroup.LayoutParams params = container.getLayoutParams();
		params.width = width;
		container.setLayoutParams(params);
		if (host.isRtl())
		{
			// With right-to-left text the left edge stays put and both panels keep x = 0.
			container.setX(left);
			host.mainPanel.setX(0);
			host.overflowPanel.setX(0);
		}
		else
		{
			// Left to right, right is the container's resting right edge: at width 450 and right
			// 600 the container stands at 150, and each panel is offset by the width minus its own
			// width so its right edge meets the container's; a 400-wide main row sits at 50.
			container.setX(right - width);
			host.mainPanel.setX(width - mainWidth);
			host.overflowPanel.setX(width - overflowWidth);
		}
	}
}
