/*
 * Runs every frame of the switch between panels and reads the container's current width, so the
 * button follows whatever width WidthAnimation has set in that frame.
 */
package com.e1c.mobile;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves the toolbar's overflow button from startX to targetX in the content container, following
 * the container's width change away from startWidth (the container keeps its right edge, except
 * with right-to-left text). The move is the same whether the overflow opens (mode 1) or closes
 * (mode 0).
 */
public final class PositionAnimation extends Animation
{
	public final MenuItemOwner host;
	public final float startX;
	public final float targetX;
	public final int startWidth;

	public PositionAnimation(MenuItemOwner host, float startX, float targetX, int startWidth, int mode)
	{
		this.host = host;
		this.startX = startX;
		this.targetX = targetX;
		this.startWidth = startWidth;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		MenuItemOwner host = this.host;
		// Linear between the two positions in the interpolated time; example: startX 0 and targetX
		// 352 at time 0.5 give 176.
		float x = startX + interpolatedTime * (targetX - startX);
		// The container keeps its right edge, so each pixel it grows shifts the button's
		// coordinate right by one; example: started 400 wide and now 600 adds 200.
		float widthChange = host.isRtl() ? 0 : host.contentContainer.getLayoutParams().width - startWidth;
		host.overflowButton.setX(x + widthChange);
	}
}
