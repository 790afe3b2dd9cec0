/*
 * Backs a natively managed view with an Android view. Native code creates it through create with a
 * handle, pushes property batches through doSync and child order through doSyncChildren, and
 * receives touches and context-menu item clicks back through native calls keyed by that handle.
 * Geometry lives in the bounds and position fields: the setters only request layout, and
 * applyLayout, called from the parent's onLayout, turns them into a frame, a centring translation
 * and a scroll offset. draw paints an offscreen shadow, an optional clip, the superclass content,
 * then a border stroke, using paints and scratch buffers shared by every instance.
 */
package com.e1c.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.e1c.mobile.anim.AnimationSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("LeakingThisInConstructor")
public class UIView extends AlphaGradientLayout implements IView, MenuItem.OnMenuItemClickListener
{
	/**
	 * Scratch rectangle reused by draw for both the shadow and the border, so its contents are
	 * only valid within one draw call.
	 */
	public static final    RectF       tmpRect               = new RectF();
	/**
	 * Static, so once clipPath throws in draw, setCornerRadius ignores every later change on every
	 * instance.
	 */
	public static          boolean     clipPathSupported     = true;
	/**
	 * Created lazily by setBorderColor and setShadowColor when a colour changes; draw uses them
	 * only when the border or shadow colour has non-zero alpha.
	 */
	public static          Paint       borderPaint           = null;
	public static          Paint       shadowPaint           = null;
	/**
	 * One shared params object, passed to every child that doSyncChildren adds or reattaches.
	 */
	public static final    FrameLayout.LayoutParams childLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * Filled by onTouchEvent for each event and handed to native code; only the first pointerCount
	 * entries belong to the current event.
	 */
	public static final    int[]       pointerIds            = new int[10];
	public static final    float[]     pointerXs             = new float[10];
	public static final    float[]     pointerYs             = new float[10];
	public static final    int[]       windowLocation        = new int[2];
	/**
	 * Set to 0 by detachNative; onTouchEvent forwards touches only while this is non-zero.
	 */
	public                 long        nativeHandle;
	/**
	 * Separate from View.setEnabled; it gates touch dispatch and isEnabledRecursive.
	 */
	public                 boolean     enabledFlag;
	public                 boolean     rootContent;
	public                 boolean     clipEnabled;
	public                 float       cornerRadius;
	public                 float       shadowRadius;
	public                 float       shadowDx;
	public                 float       shadowDy;
	public                 int         backgroundColor;
	public                 int         borderColor;
	public                 int         borderWidth;
	public                 int         shadowColor;
	public                 int         saveCount;
	public                 int         contentFlags          = 0;
	/**
	 * boundsLeft and boundsTop are the scroll offset of the content, while boundsRight and
	 * boundsBottom hold width and height, as stored by setBounds.
	 */
	public                 float       boundsLeft;
	public                 float       boundsTop;
	public                 float       boundsRight;
	public                 float       boundsBottom;
	/**
	 * Centre point of the view in parent coordinates; applyLayout turns it into a translation.
	 */
	public                 float       positionX;
	public                 float       positionY;
	public                 ActionMode  actionMode;
	public                 PorterDuffColorFilter tintFilter;
	/**
	 * Animation stashed by onDetachedFromWindow and restored by onAttachedToWindow.
	 */
	public                 Animation   pendingAnimation;
	public                 ScaledBitmapDrawer contentImage;

	/**
	 * Uses the activity as context. It turns drawing on so this ViewGroup's draw and onDraw run,
	 * and turns child clipping off so children may paint outside this frame.
	 */
	public
	UIView()
	{
		super(App.sActivity);
		setWillNotDraw(false);
		setWillNotCacheDrawing(true);
		setAnimationCacheEnabled(false);
		setClipChildren(false);
		setVisibility(VISIBLE);
	}

	/**
	 * Applies none of the drawing or clipping settings of the no-argument constructor.
	 */
	public
	UIView(Context context)
	{
		super(context);
	}

	/**
	 * Kept for lookup from native code; the handle ties this view to its native counterpart.
	 */
	@Keep
	public static
	IView
	create(long nativeHandle)
	{
		UIView v = new UIView();
		v.nativeHandle = nativeHandle;
		return v;
	}

	private static native void NativeActionItemClicked(long handle, int id);

	public static
	void
	dispatchActionItemClick(int id, long nativeRootView)
	{
		NativeActionItemClicked(nativeRootView, id);
	}

	public static native void NativeOnTouchEvent(long handle, int action, long eventTime, int pointerId, int pointerCount, int[] pointerIds, float[] x, float[] y, boolean isPredicted);

	public static native void NativeOnAnimationEnd(long handle, boolean isCancelled);

	/**
	 * Example: setBounds(10, 20, 100, 50) gives a 100 by 50 view whose content is scrolled by (10,
	 * 20). Layout is requested only on change, but gradients are refreshed on every call.
	 */
	@Override
	public
	void
	setBounds(float left, float top, float width, float height)
	{
		if(boundsRight != width || boundsBottom != height)
		{
			boundsRight = width;
			boundsBottom = height;
			requestLayout();
		}
		if(boundsLeft != left || boundsTop != top)
		{
			boundsLeft = left;
			boundsTop = top;
			requestLayout();
		}
		updateGradients();
	}

	@Override
	public final
	void
	getBounds(RectF rect)
	{
		rect.left = boundsLeft;
		rect.top = boundsTop;
		rect.right = boundsRight;
		rect.bottom = boundsBottom;
	}

	/**
	 * Example: position (60, 40) with size 100 by 50 gives frame (0, 0, 100, 50) and translation
	 * (10, 15), so the view's centre sits at (60, 40).
	 */
	@Override
	public final
	void
	applyLayout()
	{
		layout(0, 0, Math.round(boundsRight), Math.round(boundsBottom));
		setTranslationX(positionX - boundsRight / 2.0f);
		setTranslationY(positionY - boundsBottom / 2.0f);
		scrollTo(Math.round(boundsLeft), Math.round(boundsTop));
	}

	@Override
	public final
	void
	setPosition(float x, float y)
	{
		if(positionX != x || positionY != y)
		{
			positionX = x;
			positionY = y;
			requestLayout();
		}
	}

	@Override
	public final
	void
	getPosition(PointF point)
	{
		point.x = positionX;
		point.y = positionY;
	}

	/**
	 * Returns the position, so rotation and scale pivot on the stored centre.
	 */
	@Override
	public final
	void
	getPivot(PointF point)
	{
		point.x = positionX;
		point.y = positionY;
	}

	@Override
	public
	long
	getNativeView()
	{
		return nativeHandle;
	}

	/**
	 * Its own size always comes from the bounds; children are measured only so their too-small
	 * states can be merged into the result.
	 */
	@Override
	public final
	void
	onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int childCount = getChildCount();
		int content = 0;
		for(int i = 0; i < childCount; ++i)
		{
			View child = getChildAt(i);
			if(child.getVisibility() != GONE)
			{
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
				content = combineMeasuredStates(content, child.getMeasuredState());
			}
		}
		int width = Math.round(boundsRight);
		int height = Math.round(boundsBottom);
		setMeasuredDimension(
				resolveSizeAndState(width, widthMeasureSpec, content),
				resolveSizeAndState(height, heightMeasureSpec, content << MEASURED_HEIGHT_STATE_SHIFT)
		);
	}

	/**
	 * IView children place themselves through applyLayout; other children are laid out again at
	 * their current frame and size.
	 */
	@Override
	public final
	void
	onLayout(boolean changed, int l, int t, int r, int b)
	{
		int childCount = getChildCount();
		for(int i = 0; i < childCount; ++i)
		{
			View child = getChildAt(i);
			if(child.getVisibility() != GONE)
			{
				if(child instanceof IView)
				{
					IView iview = (IView)child;
					iview.applyLayout();
				}
				else
				{
					int left = child.getLeft(), top = child.getTop();
					child.layout(left, top, left + child.getWidth(), top + child.getHeight());
				}
			}
		}
	}

	/**
	 * The shadow geometry fields are set by doSync; this only stores the colour and makes sure the
	 * shared paint exists.
	 */
	public
	void
	setShadowColor(int color)
	{
		if(shadowColor != color)
		{
			if(shadowPaint == null)
			{
				shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				shadowPaint.setStyle(Paint.Style.FILL);
				shadowPaint.setAntiAlias(true);
			}
			shadowColor = color;
			invalidate();
		}
	}

	@Override
	public
	void
	setBorderColor(int color)
	{
		if(borderColor != color)
		{
			if(borderPaint == null)
			{
				borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				borderPaint.setStyle(Paint.Style.STROKE);
			}
			borderColor = color;
			invalidate();
		}
	}

	/**
	 * Requires the background to be null or a GradientDrawable, because the same shape also
	 * carries the background colour from setBackgroundColor.
	 */
	public
	void
	setCornerRadius(float r)
	{
		if(clipPathSupported && cornerRadius != r)
		{
			cornerRadius = r;
			GradientDrawable shape = (GradientDrawable)getBackground();
			if(shape == null)
			{
				shape = new GradientDrawable();
				shape.setShape(GradientDrawable.RECTANGLE);
				shape.setColor(Color.TRANSPARENT);
				setBackgroundDrawable(shape);
			}
			shape.setCornerRadius(cornerRadius = r);
		}
	}

	@Override
	public
	void
	setVisible(boolean visible)
	{
		setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	/**
	 * Alpha below 0.1 counts as disabled, matching dispatchTouchEvent. Each IView ancestor must
	 * also pass the same checks.
	 */
	@Override
	public final
	boolean
	isEnabledRecursive()
	{
		if(!enabledFlag || getVisibility() != View.VISIBLE || getAlpha() < 0.1f) return false;
		ViewParent parent = getParent();
		// A view with no parent is disabled. At the top of the IView chain, enablement falls to
		// rootContent.
		return parent == null ? false : parent instanceof IView ? ((IView)parent).isEnabledRecursive() : rootContent;
	}

	/**
	 * The image area is inset by the border on each side, so a 100 pixel wide view with a 2 pixel
	 * border draws 96 pixels of content.
	 */
	@Override
	public
	void
	onDraw(Canvas canvas)
	{
		if(contentImage != null)
		{
			Context context = getContext();
			contentImage.draw2(context, canvas, getWidth() - 2 * borderWidth, getHeight() - 2 * borderWidth, contentFlags, tintFilter, borderWidth);
		}
	}

	/**
	 * Creates the same rounded-rectangle background that setCornerRadius uses, so the colour and
	 * the corner radius share one drawable.
	 */
	@Override
	public
	void
	setBackgroundColor(int color)
	{
		if(backgroundColor != color)
		{
			GradientDrawable shape = (GradientDrawable)getBackground();
			if(shape == null)
			{
				shape = new GradientDrawable();
				shape.setShape(GradientDrawable.RECTANGLE);
				shape.setColor(Color.TRANSPARENT);
				setBackgroundDrawable(shape);
			}
			backgroundColor = color;
			shape.setColor(color);
		}
	}

	@Override
	public
	int
	getBackgroundColor()
	{
		return backgroundColor;
	}

	@Override
	public
	int
	getBorderColor()
	{
		return borderColor;
	}

	/**
	 * Recurses with depth plus one into every child, each of which must be an IView or the cast
	 * throws.
	 */
	@Override
	public
	void
	traceViews(int depth)
	{
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < depth; ++i) builder.append("|");
		getVisibility();
		getLeft();
		getTop();
		getRight();
		getBottom();
		int childCount = getChildCount();
		for(int i = 0; i < childCount; ++i) ((IView)getChildAt(i)).traceViews(depth + 1);
	}

	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if(pendingAnimation != null)
		{
			setAnimation(pendingAnimation);
			pendingAnimation = null;
		}
	}

	/**
	 * Cancels the running animation but keeps it in pendingAnimation so reattachment resumes it.
	 * Any open context action mode is finished.
	 */
	@Override
	public final void onDetachedFromWindow()
	{
		pendingAnimation = getAnimation();
		if(pendingAnimation != null) pendingAnimation.cancel();
		if(actionMode != null) actionMode.finish();
		super.onDetachedFromWindow();
	}

	/**
	 * Same local checks as isEnabledRecursive but without walking the parents; returning false
	 * drops the whole gesture for this subtree.
	 */
	@Override
	public final
	boolean
	dispatchTouchEvent(MotionEvent event)
	{
		return enabledFlag && getVisibility() == VISIBLE && getAlpha() >= 0.1f && super.dispatchTouchEvent(event);
	}

	/**
	 * A root content view hands action modes to the activity instead of passing them further up
	 * the parent chain.
	 */
	@Override
	public final
	ActionMode
	startActionModeForChild(View originalView, ActionMode.Callback callback, int type)
	{
		if(rootContent) return App.sActivity.startContextActionMode(originalView, callback);
		return super.startActionModeForChild(originalView, callback, type);
	}

	@Override
	public final
	ActionMode
	startActionModeForChild(View originalView, ActionMode.Callback callback)
	{
		if(rootContent) return App.sActivity.startContextActionMode(originalView, callback);
		return super.startActionModeForChild(originalView, callback);
	}

	/**
	 * Reports the clicked item id to native code under this view's handle and consumes the click.
	 */
	@Override
	public final
	boolean
	onMenuItemClick(MenuItem item)
	{
		NativeActionItemClicked(nativeHandle, item.getItemId());
		return true;
	}

	/**
	 * SRC_ATOP recolours only the drawn pixels and keeps their alpha. It does not invalidate, so
	 * callers must redraw.
	 */
	public
	void
	setTintColor(int color)
	{
		tintFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Called from native code. It starts an animation that has not begun, and clears one whose
	 * AnimationSet reports idle, the same way doSync ends.
	 */
	@Keep
	public
	void
	syncHourglass(boolean doSetAlpha, float alpha)
	{
		if(doSetAlpha) AnimationSet.setAlphaCompat(this, alpha);

		Animation animation = getAnimation();
		if(animation != null)
		{
			if(!animation.hasStarted()) startAnimation(animation);
			else if(((AnimationSet)animation).isIdle()) clearAnimation();
		}
	}

	/**
	 * The action mode is kept so detaching or removal can finish it.
	 */
	@Keep
	public
	void
	showContextMenu(String labels[], int ids[], int pos[])
	{
		actionMode = startActionMode(new ContextActionModeCallback(this, labels, ids, pos));
	}

	/**
	 * Zeroes the handle before tearing down, so no further touches are forwarded. Children are
	 * removed without a relayout request, then the view leaves its parent.
	 */
	@Override
	public
	void
	detachNative()
	{
		Animation animation = getAnimation();
		if(animation != null)
		{
			animation.cancel();
			setAnimation(null);
		}
		nativeHandle = 0;
		removeAllViewsInLayout();
		removeFromParent();
	}

	/**
	 * Each flag ending in Sync gates its group of arguments, so a false flag leaves that property
	 * untouched. Border width is stored before the colour is applied, and any attached animation
	 * is started or cleared last.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final
	void
	doSync(boolean enabledSync, boolean enabled, boolean enabledViewsSync, boolean enabledViews, boolean borderSync, int border, int thick,
		   boolean cornerSync, float corner, boolean bkgSync, int bkg, boolean boundsSync, float x0, float y0, float x1, float y1, boolean posSync,
		   float x, float y, boolean rotationSync, float rotation, boolean scaleSync, float xs, float ys, boolean alphaSync, float alpha,
		   boolean gradientSync, boolean gradient, float gradient0, float gradient1, float gradient2, float gradient3, boolean contentSync, Object content, int[] frameDurations,
		   boolean tintSync, int tint, int sliceLeft, int sliceTop, int sliceRight, int sliceBottom, boolean blurParamsSync, int blurLeft, int blurTop, int blurRight, int blurBottom,
		   boolean contentFlagsSync, int contentFlags, boolean clipEnabledSync, boolean clipEnabled, boolean shadowSync, float shadowRadius, float shadowDx, float shadowDy, int shadowColor,
		   boolean clipChildrenSync, boolean clipChildren, boolean blurSync,
		   int blurRadius)
	{
		if(clipChildrenSync)
		{
			setClipChildren(clipChildren);
		}
		if(enabledSync)
		{
			enabledFlag = enabled;
		}
		if(enabledViewsSync)
		{
			setEnabled(enabledViews);
		}
		if(clipEnabledSync)
		{
			this.clipEnabled = clipEnabled;
			invalidate();
		}
		if(borderSync)
		{
			borderWidth = thick;
			AnimationSet.applyBorderColor(this, border);
		}
		if(cornerSync)
		{
			setCornerRadius(corner);
		}
		if(bkgSync)
		{
			AnimationSet.applyBackgroundColor(this, bkg);
		}
		if(boundsSync)
		{
			AnimationSet.applyBounds(this, x0, y0, x1, y1);
		}
		if(posSync)
		{
			AnimationSet.applyPosition(this, x, y);
		}
		if(rotationSync)
		{
			AnimationSet.applyRotation(this, rotation);
		}
		if(scaleSync)
		{
			AnimationSet.applyScale(this, xs, ys);
		}
		if(alphaSync)
		{
			AnimationSet.setAlphaCompat(this, alpha);
		}
		// Compares only the enabled flag and the left and right fade fractions, so gradients are
		// recomputed only when one of those changes.
		if(gradientSync && (this.enabled != gradient || leftFadeFraction != gradient0 || rightFadeFraction != gradient2))
		{
			this.enabled = gradient;
			leftFadeFraction = gradient0;
			rightFadeFraction = gradient2;
			updateGradients();
		}
		if(shadowSync)
		{
			UIView.this.shadowRadius = shadowRadius;
			UIView.this.shadowDx = shadowDx;
			UIView.this.shadowDy = shadowDy;
			setShadowColor(shadowColor);
		}
		// A content or blur change rebuilds crop, tint, chunk and bitmap together on a drawer
		// created on first use.
		if(contentSync || blurSync)
		{
			if(contentImage == null)
			{
				contentImage = new ScaledBitmapDrawer();
			}
			if(blurSync)
			{
				// Radius is capped at 25, so a requested 40 becomes 25.
				contentImage.blurRadius = Math.min(blurRadius, 25);
			}
			if(blurParamsSync)
			{
				// The 84-byte buffer holds 4 header bytes, seven zero ints ending at offset 32,
				// the four blur ints at offsets 32 to 47 and nine colour ints at 48 to 83. The
				// in-place update below rewrites only the four blur values.
				ByteBuffer b = contentImage.chunk;
				if(b == null)
				{
					b = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
					contentImage.chunk = b;
					b.put((byte)1); // was 9 patch
					b.put((byte)2); // numXDivs
					b.put((byte)2); // numYDivs
					b.put((byte)9); // numColors
					b.putInt(0);
					b.putInt(0);
					b.putInt(0);
					b.putInt(0);
					b.putInt(0);
					b.putInt(0);
					b.putInt(0);
					b.putInt(blurLeft);
					b.putInt(blurRight);
					b.putInt(blurTop);
					b.putInt(blurBottom);
					for(int i = 0; i < 9; ++i) b.putInt(1);
				}
				else
				{
					b.putInt(32, blurLeft);
					b.putInt(36, blurRight);
					b.putInt(40, blurTop);
					b.putInt(44, blurBottom);
				}
			}
			else
			{
				// Without blur parameters any earlier chunk is dropped.
				contentImage.chunk = null;
			}

			// The crop rectangle is replaced on every content sync.
			contentImage.cropRect = new Rect(sliceLeft, sliceTop, sliceRight, sliceBottom);

			// During a content sync an unsynced tint clears any earlier tint.
			if(tintSync)
			{
				setTintColor(tint);
			}
			else
			{
				tintFilter = null;
			}
			// Earlier frames are cleared first. When frame durations are given, content is a
			// Bitmap array and its first frame is shown at once.
			AnimationSet.setFrames(this, null, null);
			if(frameDurations != null)
			{
				Bitmap[] bitmaps = (Bitmap[])content;
				AnimationSet.setFrames(this, bitmaps, frameDurations);
				contentImage.setBitmap(bitmaps[0]);
			}
			else
			{
				contentImage.setBitmap((Bitmap)content);
			}
			invalidate();
		}
		else
		{
			// Outside a content sync, a tint change applies only if a tint filter already exists.
			if(tintFilter != null && tintSync)
			{
				setTintColor(tint);
				invalidate();
			}
		}

		if(contentFlagsSync)
		{
			this.contentFlags = contentFlags;
			invalidate();
		}
		Animation animation = getAnimation();
		if(animation != null)
		{
			if(!animation.hasStarted()) startAnimation(animation);
			else if(((AnimationSet)animation).isIdle()) clearAnimation();
		}
	}

	public
	void
	setContentImage(Bitmap content)
	{
		if(contentImage == null)
		{
			contentImage = new ScaledBitmapDrawer();
		}
		contentImage.setBitmap(content);
		invalidate();
	}

	/**
	 * Clearing disappearing children stops a removal transition from keeping this view drawn in
	 * the old parent.
	 */
	@Override
	public
	void
	removeFromParent()
	{
		ViewParent parent = getParent();
		if(parent != null)
		{
			if(actionMode != null) actionMode.finish();
			ViewGroup viewGroup = (ViewGroup)parent;
			viewGroup.removeView(this);
			viewGroup.clearDisappearingChildren();
		}
	}

	/**
	 * Makes the child list match the array order. Example: children [A, B, C] and array [B, A]
	 * give [B, A], and C is removed. A null array leaves the children unchanged.
	 */
	@Override
	public
	void
	doSyncChildren(IView[] allIViews)
	{
		if(allIViews != null)
		{
			int allCount = allIViews.length;
			int i;
			for(i = 0; i < allCount; ++i)
			{
				View newView = (View)allIViews[i];
				ViewParent parent = newView.getParent();
				if(parent != this)
				{
					// A view owned by another parent is moved here at index i.
					if(parent != null) ((ViewGroup)parent).removeView(newView);
					addView(newView, i, childLayoutParams);
				}
				else
				{
					View curView = getChildAt(i);
					if(curView != newView)
					{
						// Moves an existing child to index i without the full remove and add
						// cycle.
						detachViewFromParent(newView);
						attachViewToParent(newView, i, childLayoutParams);
					}
				}
			}

			// i is not advanced because each removal shifts the next tail child into index i.
			for(; i < getChildCount(); )
			{
				View tail = getChildAt(i);
				if(tail instanceof IView) ((IView)tail).removeFromParent();
				else removeView(tail);
			}
		}
	}

	/**
	 * The shadow rectangle sits in a bitmap of the view size plus twice the shadow radius, offset
	 * by radius minus dx. Drawing the bitmap at dx minus radius cancels that offset, so the
	 * rectangle lands on the view frame and only the shadow layer is shifted by dx and dy.
	 */
	@Override
	public final
	void
	draw(Canvas canvas)
	{
		RectF r = tmpRect;
		if(shadowRadius > 0.0f && Color.alpha(shadowColor) != 0)
		{
			int ox = getScrollX(), oy = getScrollY();
			float one = borderWidth / 2.0f;
			r.left = ox + one + shadowRadius - shadowDx;
			r.top = oy + one + shadowRadius - shadowDy;
			r.right = ox + getWidth() - one + shadowRadius - shadowDx;
			r.bottom = oy + getHeight() - one + shadowRadius - shadowDy;
			shadowPaint.setColor(0xFFFFFFFF);
			shadowPaint.setShadowLayer(shadowRadius + borderWidth / 2, shadowDx, shadowDy, shadowColor);

			Bitmap shadowBitmap;
			shadowBitmap = Bitmap.createBitmap(getWidth() + (int)shadowRadius * 2, getHeight() + (int)shadowRadius * 2, Bitmap.Config.ARGB_8888);
			shadowBitmap.eraseColor(Color.TRANSPARENT);
			Canvas shadowCanvas = new Canvas(shadowBitmap);
			if(cornerRadius > 0.0f) shadowCanvas.drawRoundRect(r, cornerRadius, cornerRadius, shadowPaint);
			else shadowCanvas.drawRect(r, shadowPaint);
			shadowPaint.clearShadowLayer();
			canvas.drawBitmap(shadowBitmap, shadowDx - shadowRadius, shadowDy - shadowRadius, null);
		}
		// The clip is inset by half the border width. The canvas is saved only when a border will
		// be drawn, so it can be restored before stroking.
		if(clipEnabled)
		{
			int ox = getScrollX(), oy = getScrollY();
			float one = borderWidth / 2.0f;
			if(borderWidth > 0 && Color.alpha(borderColor) != 0) saveCount = canvas.save();
			if(cornerRadius > 0.0f)
			{
				float l = ox + one, t = oy + one, r1 = ox + getWidth() - one, b = oy + getHeight() - one;
				try
				{
					canvas.clipPath(Utils.roundRectPath(l, t, r1, b, cornerRadius));
				}
				catch(UnsupportedOperationException e)
				{
					setCornerRadius(0.0f);
					clipPathSupported = false;
					canvas.clipRect(l, t, r1, b);
				}
			}
			else
			{
				canvas.clipRect(ox + one, oy + one, ox + getWidth() - one, oy + getHeight() - one);
			}
		}

		super.draw(canvas);

		// The stroke is centred on a rectangle inset by half its width. Example: a width of 4 puts
		// the path 2 pixels in, so the stroke covers 0 to 4 inside the frame.
		if(borderWidth > 0 && Color.alpha(borderColor) != 0)
		{
			if(clipEnabled)
			{
				canvas.restoreToCount(saveCount);
			}
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			int ox = getScrollX(), oy = getScrollY();
			float one = borderWidth / 2.0f;
			r.left = ox + one;
			r.top = oy + one;
			r.right = ox + getWidth() - one;
			r.bottom = oy + getHeight() - one;
			if(cornerRadius > 0.0f) canvas.drawRoundRect(r, cornerRadius, cornerRadius, borderPaint);
			else canvas.drawRect(r, borderPaint);
		}
	}

	/**
	 * A down touch outside a web view while text input is active first tells the activity about an
	 * outside touch.
	 */
	@Override
	public final
	boolean
	onTouchEvent(MotionEvent event)
	{
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN && App.sActivity.activeInput != null && !(App.sActivity.activeView instanceof UIWeb)) App.sActivity.onOutsideTouch();
		if(nativeHandle != 0)
		{
			int pointerCount = event.getPointerCount();
			int actionMasked = event.getActionMasked();
			int actionIndex = event.getActionIndex();
			// Pointer coordinates are shifted from view-local to window coordinates before being
			// sent to native code.
			getLocationInWindow(windowLocation);
			for(int index = 0; index < pointerCount; ++index)
			{
				pointerIds[index] = event.getPointerId(index);
				pointerXs[index] = event.getX(index) + windowLocation[0];
				pointerYs[index] = event.getY(index) + windowLocation[1];
			}
			// The pointer id at the action index identifies the pointer that went down or up.
			// Returning true keeps the rest of the gesture coming here.
			NativeOnTouchEvent(nativeHandle, actionMasked, event.getEventTime(), pointerIds[actionIndex], pointerCount, pointerIds, pointerXs, pointerYs, false);
			return true;
		}
		return false;
	}
}
