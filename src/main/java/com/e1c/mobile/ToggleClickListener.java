/*
 * Opens or closes the overflow menu on each click, using host.overflowOpen to pick the direction
 * and flipping it at once. Each direction swaps the toggle button's animated icon and refills the
 * reused open or close AnimationSet with new width, height and position animations on the content
 * container. It also fades the main and overflow panels. Opening animates from the overflow panel
 * size, and closing animates from the main panel size.
 */
package com.e1c.mobile;

import android.graphics.drawable.AnimatedVectorDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.widget.ImageButton;

import R.OverflowSpacing;

public final class ToggleClickListener implements View.OnClickListener
{
	public final MenuItemOwner host;
	public final ImageButton button;
	
	public ToggleClickListener(MenuItemOwner host, ImageButton button)
	{
		this.host = host;
		this.button = button;
	}
	
	@Override
	public final void onClick(View v)
	{
		MenuItemOwner host = this.host;
		// The flag is read before being flipped below, so a second click during the animation
		// starts the opposite direction.
		boolean isOpen = host.overflowOpen;
		ImageButton button = this.button;
		Interpolator secondaryInterpolator = host.fadeOutInterpolator;
		View tabRow = host.overflowPanel;
		View overlay = host.mainPanel;
		Interpolator decelerateInterpolator = host.decelerateInterpolator;
		Interpolator tabInterpolator = host.standardInterpolator;
		View menuList = host.overflowButton;
		View menuSheet = host.contentContainer;
		
		if(!isOpen)
		{
			button.setImageDrawable(host.openDrawable);
			((AnimatedVectorDrawable)host.openDrawable).start();
			OverflowSpacing spacing = host.overflowPanelSize;
			int startWidth = spacing.width;
			int startHeight = spacing.height;
			int width = menuSheet.getWidth();
			int height = menuSheet.getHeight();
			float top = menuSheet.getY();
			float right = menuSheet.getX();
			// right holds the container's x and left holds x plus width; for example, x 100 and
			// width 300 give right 100 and left 400.
			float left = right+menuSheet.getWidth();
			
			Animation widthAnimation = new WidthAnimation(host, startWidth, width, right, left, 0);
			Animation heightAnimation = new HeightAnimation(host, startHeight, height, top, 0);
			
			boolean isRTL = host.isRtl();
			float p1 = menuList.getX();
			// In LTR the button's target x moves left by the panel width minus the button width,
			// and in RTL it moves right by the same amount. For example, p1 900, startWidth 400
			// and button width 100 give 600 in LTR and 1200 in RTL.
			float p2 = isRTL ? startWidth + p1 - menuList.getWidth() : p1 - startWidth + menuList.getWidth();
			Animation positionAnimation = new PositionAnimation(host, p1, p2, width, 1);
			
			widthAnimation.setInterpolator(decelerateInterpolator);
			widthAnimation.setDuration(host.getAnimationDuration());
			heightAnimation.setInterpolator(tabInterpolator);
			heightAnimation.setDuration(host.getAnimationDuration());
			positionAnimation.setInterpolator(tabInterpolator);
			positionAnimation.setDuration(host.getAnimationDuration());
			
			AnimationSet set = host.openAnimation;
			// The set is reused across clicks, so earlier animations are cleared first or they
			// would pile up.
			set.getAnimations().clear();
			set.addAnimation(widthAnimation);
			set.addAnimation(heightAnimation);
			set.addAnimation(positionAnimation);
			
			menuSheet.startAnimation(set);
			host.overflowOpen = true;
			// The main panel fades out over 250 ms on a hardware layer, while the overflow panel
			// is set to full alpha immediately.
			overlay.animate()
			.alpha(0f)
			.withLayer()
			.setInterpolator(secondaryInterpolator)
			.setDuration(250L)
			.start();
			tabRow.setAlpha(1f);
		}
		else
		{
			button.setImageDrawable(host.closeDrawable);
			((AnimatedVectorDrawable)host.closeDrawable).start();
				
			// Closing animates from the main panel's size, the reverse of opening.
			int startWidth = host.mainPanelSize.width;
			int width = menuSheet.getWidth();
			int height = menuSheet.getHeight();
			float top = menuSheet.getY();
			float right = menuSheet.getX();
			float left = right+menuSheet.getWidth();
			
			Animation widthAnimation = new WidthAnimation(host, startWidth, width, right, left, 1);
			// The height animation starts from the bottom edge (top plus height), whereas opening
			// starts it from top.
			Animation heightAnimation = new HeightAnimation(host, host.mainPanelSize.height, height, top + height, 1);
			
			boolean isRTL = host.isRtl();
			float p1 = menuList.getX();
			// In LTR the button moves right by the container width minus the button width; for
			// example, p1 600, width 400 and button width 100 give 900.
			float p2 = isRTL ? p1 - width + menuList.getWidth() : width + p1 - menuList.getWidth();
			Animation positionAnimation = new PositionAnimation(host, p1, p2, width, 0);
			
			widthAnimation.setInterpolator(tabInterpolator);
			widthAnimation.setDuration(host.getAnimationDuration());
			heightAnimation.setInterpolator(decelerateInterpolator);
			heightAnimation.setDuration(host.getAnimationDuration());
			positionAnimation.setInterpolator(tabInterpolator);
			positionAnimation.setDuration(host.getAnimationDuration());
			
			AnimationSet set = host.closeAnimation;
			set.getAnimations().clear();
			set.addAnimation(widthAnimation);
			set.addAnimation(heightAnimation);
			set.addAnimation(positionAnimation);
			
			menuSheet.startAnimation(set);
			host.overflowOpen = false;
			// The main panel fades back in over 100 ms while the overflow panel fades out over 150
			// ms.
			overlay.animate()
			.alpha(1f)
			.withLayer()
			.setInterpolator(host.fadeInInterpolator)
			.setDuration(100L)
			.start();
			tabRow.animate()
			.alpha(0f)
			.withLayer()
			.setInterpolator(secondaryInterpolator)
			.setDuration(150L)
			.start();
		}
	}
}
