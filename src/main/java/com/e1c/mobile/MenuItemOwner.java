/*
 * Holds every view and animation of the floating toolbar popup, and the size and position state
 * that ties them together. Callers set mainPanelSize and overflowPanelSize (null when there is no
 * overflow), then call preparePopupContent or updatePopupSize. computePosition reads displayFrame
 * and the sizes to fill popupPosition and openOverflowUpwards. refreshItems places the container
 * and panels at rest from overflowOpen, openOverflowUpwards and the text direction, and
 * refreshLayout then copies the container's resting bounds into touchableArea. While the container
 * animates, the overflow list ignores touches; showing, closing and hiding go through the three
 * fade animators.
 */
package com.e1c.mobile;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import R.OverflowSpacing;

/**
 * The popup of the floating toolbar that OverflowMenuHelper fills: a main row of item buttons, a
 * list of the items that do not fit (the overflow panel) and the button that switches between the
 * two, in a PopupWindow over the parent view. The window is as large as the larger panel; the
 * content container in it takes the size of the panel shown, and ToggleClickListener animates it
 * from one to the other.
 */
public final class MenuItemOwner
{
	/**
	 * The list of the items that do not fit in the main row; it takes no touches while the
	 * container is switching between the panels.
	 */
	public static final class OverflowPanel extends ListView
	{
		public final MenuItemOwner host;

		public OverflowPanel(MenuItemOwner host)
		{
			super(host.app);
			this.host = host;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event)
		{
			// The container's view animation is the switch between panels; a touch that arrives
			// during it is consumed (true) and never reaches the list, so no row can be tapped
			// mid-switch.
			Animation animation = host.contentContainer.getAnimation();
			if (animation != null && !animation.hasEnded())
				return true;
			return super.dispatchTouchEvent(event);
		}
	}

	public final App app;
	public final View parentView;
	public final PopupWindow popupWindow;
	public final ViewGroup contentContainer;
	public final LinearLayout mainPanel;
	public final OverflowPanel overflowPanel;
	public final ImageButton overflowButton;
	/** Builds the rows of the overflow list and the views that measure them. */
	public final CertificateChainValidator itemViewFactory;
	/** Shown on the overflow button while the overflow is open, and while it is closed. */
	public final Drawable openDrawable, closeDrawable;
	/**
	 * Both sets share the ToggleAnimationListener attached in the constructor; false means each
	 * child animation keeps its own interpolator.
	 */
	public final AnimationSet openAnimation = new AnimationSet(false);
	public final AnimationSet closeAnimation = new AnimationSet(false);
	public final Interpolator fadeOutInterpolator = new AccelerateInterpolator();
	public final Interpolator fadeInInterpolator = new DecelerateInterpolator();
	public final Interpolator decelerateInterpolator = new DecelerateInterpolator(2.0f);
	public final Interpolator standardInterpolator = new AccelerateDecelerateInterpolator();
	/**
	 * showAnimation fades the content in; hideAnimation fades it out, dismisses the window and
	 * empties the container (the toolbar is closed); dismissAnimation fades it out and dismisses
	 * the window only (the toolbar is hidden for a while).
	 */
	public final AnimatorSet showAnimation, hideAnimation, dismissAnimation;
	public final View.OnClickListener menuItemButtonClickListener;
	public MenuItem.OnMenuItemClickListener menuItemClickListener;
	/**
	 * Bounds the window may occupy, in the same coordinates as the anchor; computePosition clamps
	 * x and y to it.
	 */
	public final Rect displayFrame = new Rect();
	/** The part of the window that takes touches, in window coordinates of the popup. */
	public final Rect touchableArea = new Rect();
	/**
	 * Top-left corner of the window as chosen by computePosition.
	 */
	public final Point popupPosition = new Point();
	/**
	 * Width and height of each panel; a null mainPanelSize or overflowPanelSize makes refreshItems
	 * and the size getters treat that panel as absent.
	 */
	public OverflowSpacing overflowButtonSize, mainPanelSize, overflowPanelSize;
	/** hidden: closed (set by the closing path), dismissed: hidden for a while. */
	public boolean hidden = true, dismissed;
	/**
	 * overflowOpen picks the panel that refreshItems sizes the container for; openOverflowUpwards,
	 * set by computePosition, pins the container to the window's bottom so the overflow grows
	 * upwards.
	 */
	public boolean overflowOpen, openOverflowUpwards;
	public final int lineHeight;
	public final int margin;

	public MenuItemOwner(App activity, View view)
	{
		app = activity;
		parentView = view;
		Resources res = activity.getResources();
		lineHeight = res.getDimensionPixelSize(R.dimen.toolbar_height);
		margin = res.getDimensionPixelSize(R.dimen.toolbar_vertical_margin);
		// The overflow button is a square one toolbar line high.
		overflowButtonSize = new OverflowSpacing(lineHeight, lineHeight, 1);
		itemViewFactory = new CertificateChainValidator(activity);
		menuItemButtonClickListener = new ClickListener(3, this);

		FrameLayout holder = new FrameLayout(activity);
		contentContainer = new FrameLayout(activity);
		contentContainer.setBackgroundResource(R.drawable.toolbar_background);
		// The container starts at 0x0 and gets its real size from refreshItems; the holder lets it
		// move and resize inside a window of fixed size.
		holder.addView(contentContainer, new FrameLayout.LayoutParams(0, 0));
		popupWindow = new PopupWindow(activity);
		popupWindow.setContentView(holder);
		// A transparent window background leaves only the container's own background visible, so
		// the rest of the window shows nothing.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Without clipping, the window may stand partly outside the screen at the position
		// computePosition chose.
		popupWindow.setClippingEnabled(false);
		// Style 0 turns off the window's own animations; fading is done by the animators below.
		popupWindow.setAnimationStyle(0);

		mainPanel = new LinearLayout(activity);
		mainPanel.setOrientation(LinearLayout.HORIZONTAL);

		overflowPanel = new OverflowPanel(this);
		// No dividers, so every row is exactly lineHeight tall, as calculateOverflowHeight
		// assumes.
		overflowPanel.setDivider(null);
		overflowPanel.setDividerHeight(0);
		overflowPanel.setAdapter(new MenuItemAdapter(this, activity));
		overflowPanel.setOnItemClickListener(new OverflowItemClickListener(this, overflowPanel));

		openDrawable = activity.getDrawable(R.drawable.toolbar_overflow_open);
		closeDrawable = activity.getDrawable(R.drawable.toolbar_overflow_close);
		overflowButton = new ImageButton(activity);
		overflowButton.setBackgroundColor(Color.TRANSPARENT);
		// The toolbar starts closed, so the button shows the closed-state drawable.
		overflowButton.setImageDrawable(closeDrawable);
		overflowButton.setOnClickListener(new ToggleClickListener(this, overflowButton));

		ToggleAnimationListener toggleListener = new ToggleAnimationListener(this);
		openAnimation.setAnimationListener(toggleListener);
		closeAnimation.setAnimationListener(toggleListener);

		showAnimation = new AnimatorSet();
		showAnimation.play(ObjectAnimator.ofFloat(contentContainer, View.ALPHA, 0f, 1f).setDuration(150L));
		// hideAnimation fades over 150 ms; dismissAnimation has duration 0, so hide takes the
		// toolbar away at once.
		hideAnimation = OverflowMenuHelper.createFadeAnimator(contentContainer, 150, new DismissAnimatorListener(this, 0));
		dismissAnimation = OverflowMenuHelper.createFadeAnimator(contentContainer, 0, new DismissAnimatorListener(this, 1));
	}

	public static void setSize(View view, int width, int height)
	{
		// Existing layout params are reused, so a params subclass set by a parent keeps its type;
		// only a view without params gets plain ones.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null)
		{
			params = new ViewGroup.LayoutParams(width, height);
		}
		else
		{
			params.width = width;
			params.height = height;
		}
		view.setLayoutParams(params);
	}

	public final boolean isShowing()
	{
		// A toolbar that is closed and one hidden for a while both count as not showing.
		return !hidden && !dismissed;
	}

	public final boolean isRtl()
	{
		return app.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * The duration of the switch between the panels, 250 ms scaled like every animator of the
	 * device.
	 */
	public final int getAnimationDuration()
	{
		float scale = Settings.Global.getFloat(app.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
		// Example: a scale of 0.5 gives 125 ms; with animations turned off (scale 0) the switch
		// takes 0 ms.
		return (int) (250 * scale);
	}

	/**
	 * Height of the open overflow: the button row and at most maxRows list rows, with half a row
	 * more when the list scrolls, so that it shows there is more.
	 */
	public final int calculateOverflowHeight(int maxRows)
	{
		int count = overflowPanel.getAdapter().getCount();
		int rows = Math.min(maxRows, count);
		// Example with lineHeight 48 and a 48-pixel button: 6 items and maxRows 4 give 4*48+48 =
		// 240, plus 24 for the half row = 264; 3 items give 3*48+48 = 192 with no half row.
		int height = rows * lineHeight + overflowButtonSize.height;
		if (rows < count)
			height += lineHeight / 2;
		return height;
	}

	/**
	 * Hides the shown toolbar for a while; the window is dismissed once the content has faded out.
	 */
	public final void hide()
	{
		if (!isShowing())
			return;
		// Set before the animation starts, so isShowing is already false and a second hide returns
		// early.
		dismissed = true;
		dismissAnimation.start();
		// An empty touchable area lets touches pass through the window while it fades out.
		touchableArea.setEmpty();
	}

	/**
	 * Stops a running switch between the panels and puts the panels built last into the container,
	 * at rest.
	 */
	public final void preparePopupContent()
	{
		// The animations are stopped before the views are removed, so none of them finishes later
		// and moves views that have been put back at rest.
		contentContainer.clearAnimation();
		mainPanel.animate().cancel();
		overflowPanel.animate().cancel();
		contentContainer.removeAllViews();
		boolean hasOverflow = overflowPanelSize != null;
		// The order of addition is the drawing order: the list at the bottom, the main row over
		// it, the overflow button on top.
		if (hasOverflow)
			contentContainer.addView(overflowPanel);
		contentContainer.addView(mainPanel);
		if (hasOverflow)
			contentContainer.addView(overflowButton);
		// refreshItems must run first, since refreshLayout reads the container size and position
		// it has just set.
		refreshItems();
		refreshLayout();
		// With right-to-left text the views stand at their places only after a layout pass: the
		// content stays transparent until BackgroundTask(6) has placed it again.
		if (isRtl())
		{
			contentContainer.setAlpha(0.0f);
			contentContainer.post(new BackgroundTask(6, this));
		}
	}

	/**
	 * Places the window next to the anchor rectangle (window coordinates): above it when the main
	 * row fits there, else below, else over it; the overflow opens upwards when the window stands
	 * above the anchor with room for the whole overflow.
	 */
	public final void computePosition(Rect anchor)
	{
		Rect frame = displayFrame;
		int width = popupWidth();
		int height = popupHeight();
		int mainHeight = mainPanelSize != null ? mainPanelSize.height : 0;
		// Centred on the anchor, then clamped to the frame; example: frame 0..1080, width 600 and
		// anchor centre 1000 give 700, clamped to 1080-600 = 480.
		int x = anchor.centerX() - width / 2;
		x = Math.max(frame.left, Math.min(x, frame.right - width));
		int y;
		// First choice: the whole window, overflow height included, fits above the anchor.
		if (anchor.top - margin - height >= frame.top)
		{
			y = anchor.top - margin - height;
			openOverflowUpwards = true;
		}
		else if (anchor.bottom + margin + height <= frame.bottom)
		{
			// Second choice: the whole window fits below the anchor.
			y = anchor.bottom + margin;
			openOverflowUpwards = false;
		}
		else if (anchor.top - margin - mainHeight >= frame.top)
		{
			// Third choice: only the main row fits above, so the row sits above the anchor and an
			// open overflow extends downwards over it.
			y = anchor.top - margin - mainHeight;
			openOverflowUpwards = false;
		}
		else
		{
			// Last choice: no side has room, so the window goes below the anchor, pulled back
			// inside the frame, which may put it over the anchor.
			y = Math.max(frame.top, Math.min(anchor.bottom + margin, frame.bottom - height));
			openOverflowUpwards = false;
		}
		popupPosition.set(x, y);
	}

	/**
	 * Sizes the window for the larger panel and puts the content at rest in it.
	 */
	public final void updatePopupSize()
	{
		popupWindow.setWidth(popupWidth());
		popupWindow.setHeight(popupHeight());
		refreshItems();
		refreshLayout();
	}

	public final int popupWidth()
	{
		int width = mainPanelSize != null ? mainPanelSize.width : 0;
		// The window takes the larger panel in each dimension separately.
		return overflowPanelSize != null ? Math.max(width, overflowPanelSize.width) : width;
	}

	public final int popupHeight()
	{
		int height = mainPanelSize != null ? mainPanelSize.height : 0;
		return overflowPanelSize != null ? Math.max(height, overflowPanelSize.height) : height;
	}

	/**
	 * Puts the container and the panels where they rest with the overflow open or closed: the
	 * container at the right end of the window (left with right-to-left text) and at its bottom
	 * when the overflow opens upwards; the overflow button at the row's end when closed and at
	 * its start, over the list, when open.
	 */
	public final void refreshItems()
	{
		// Nothing is placed until the main row has been sized.
		if (mainPanelSize == null)
			return;
		boolean rtl = isRtl();
		OverflowSpacing size = overflowOpen && overflowPanelSize != null ? overflowPanelSize : mainPanelSize;
		int buttonWidth = overflowButtonSize.width;
		int buttonHeight = overflowButtonSize.height;
		setSize(contentContainer, size.width, size.height);
		// Example: a window 600 wide and a container 400 wide give x = 200, against the right
		// edge; with right-to-left text the container rests at x = 0.
		contentContainer.setX(rtl ? 0 : popupWidth() - size.width);
		contentContainer.setY(openOverflowUpwards ? popupHeight() - size.height : 0);

		setSize(mainPanel, mainPanelSize.width, mainPanelSize.height);
		mainPanel.setX(0);
		// When the overflow opens upwards, the main row sits at the bottom of the container, on
		// the anchor side.
		mainPanel.setY(openOverflowUpwards ? size.height - mainPanelSize.height : 0);
		mainPanel.setAlpha(overflowOpen ? 0.0f : 1.0f);
		mainPanel.setVisibility(overflowOpen ? View.INVISIBLE : View.VISIBLE);
		if (overflowPanelSize == null)
			return;

		// The list gets the overflow height minus the button row, because the button takes the top
		// or bottom line.
		setSize(overflowPanel, overflowPanelSize.width, overflowPanelSize.height - buttonHeight);
		overflowPanel.setX(0);
		// Opening downwards, the list starts below the button row; opening upwards it starts at
		// the container top and leaves the bottom line to the button.
		overflowPanel.setY(openOverflowUpwards ? size.height - overflowPanelSize.height : buttonHeight);
		overflowPanel.setAlpha(overflowOpen ? 1.0f : 0.0f);
		overflowPanel.setVisibility(overflowOpen ? View.VISIBLE : View.INVISIBLE);

		setSize(overflowButton, buttonWidth, buttonHeight);
		overflowButton.setEnabled(true);
		overflowButton.setImageDrawable(overflowOpen ? openDrawable : closeDrawable);
		// The test overflowOpen == rtl is true when left-to-right and closed or right-to-left and
		// open; example: closed, 400 wide, 48-pixel button gives x = 352.
		overflowButton.setX(overflowOpen == rtl ? size.width - buttonWidth : 0);
		overflowButton.setY(openOverflowUpwards ? size.height - buttonHeight : 0);
	}

	/**
	 * Makes the container, where it rests, the part of the window that takes touches.
	 */
	public final void refreshLayout()
	{
		ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
		int x = (int) contentContainer.getX();
		// The layout params' width and height are used, not the measured size, so the area matches
		// even before a layout pass has run.
		int y = (int) contentContainer.getY();
		touchableArea.set(x, y, x + params.width, y + params.height);
	}
}
