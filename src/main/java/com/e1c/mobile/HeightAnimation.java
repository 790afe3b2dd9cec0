/*
 * On every animation frame, sets the container's layout height by linear interpolation. For an
 * upward overflow, it also moves the container and the three panels so that their bottoms line up
 * with the container's bottom.
 */
package com.e1c.mobile;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Resizes the toolbar's content container from its height to the height of the panel being
 * opened. When the overflow opens upwards the container grows and shrinks at its top: edge is its
 * top before opening (mode 0) or its bottom before closing (mode 1), and the panels stay on the
 * screen.
 */
public final class HeightAnimation extends Animation
{
	public final MenuItemOwner host;
	public final int targetHeight;
	public final int startHeight;
	public final float edge;
	public final int mode;

	public HeightAnimation(MenuItemOwner host, int targetHeight, int startHeight, float edge, int mode)
	{
		this.host = host;
		this.targetHeight = targetHeight;
		this.startHeight = startHeight;
		this.edge = edge;
		this.mode = mode;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		MenuItemOwner host = this.host;
		View container = host.contentContainer;
		// Example: start 100, target 300 and interpolatedTime 0.5 give 200.
		int height = startHeight + (int) (interpolatedTime * (targetHeight - startHeight));
		ViewGroup.LayoutParams params = container.getLayoutParams();
		params.height = height;
		container.setLayoutParams(params);
		if (host.openOverflowUpwards)
		{
			// Mode 0 moves the top up by the growth: edge 500 with height going from 100 to 200
			// gives y 400. Mode 1 sets y to edge minus height, keeping the bottom at edge.
			container.setY(mode == 0 ? edge - (height - startHeight) : edge - height);
			// Each child is placed at the container height minus its own height, so its bottom
			// stays at the container's bottom.
			host.mainPanel.setY(height - host.mainPanelSize.height);
			host.overflowPanel.setY(height - host.overflowPanelSize.height);
			host.overflowButton.setY(height - host.overflowButtonSize.height);
		}
	}
}
